/*
 * Adds a delivery-note lookup, a generic column setter and an existence check to the inherited
 * batch-job-content persistence operations.
 */
package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of batch job content.
 */
public interface IPDBatchJobContent extends IPersistenceDelegate<BatchJobContent> {

	/**
	 * The planned delivery date is typed Object, so the caller's date class is not fixed by this
	 * signature.
	 */
	public ArrayList<BatchJobContent> getAllBatchJobContentsForDeliveryNote(long departmentID, Object plannedDeliveryDate) throws ServerArchipelException;

	/**
	 * Has the same column-setter shape as IPDBatchJob.updateColumn.
	 */
	public void updateColumn(String tableName, String columnName, long id, int value, int sqlType) throws ServerArchipelException;

	/**
	 * Asks by the batch job id alone.
	 */
	public boolean hasAnotherBatchJobContent(long batchJobID) throws ServerArchipelException;

}
