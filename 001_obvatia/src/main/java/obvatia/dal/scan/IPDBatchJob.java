/*
 * Adds a batch-job lookup, an info load and a generic column setter to the inherited persistence
 * operations.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BatchJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of batch job.
 */
public interface IPDBatchJob extends IPersistenceDelegate<BatchJob> {

	/**
	 * Selects by plant department and workstation and returns one BatchJob.
	 */
	public BatchJob getFirstFreeBatchJob(long plantDepartmentID, long workstationID) throws ServerArchipelException;

	public void loadInfo(BatchJob batchJob) throws ServerArchipelException;

	/**
	 * Table and column are passed as names and the value as an int with a java.sql.Types code, the
	 * same shape as IPDBatchJobContent.updateColumn.
	 */
	public void updateColumn(String tableName, String columnName, long id, int value, int sqlType) throws ServerArchipelException;

}
