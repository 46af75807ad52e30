package obvatia.dal.scan;

import obvatia.bl.scan.BatchJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of batch job.
 */
public interface IPDBatchJob extends IPersistenceDelegate<BatchJob> {

	public BatchJob getFirstFreeBatchJob(long value, long value2) throws ServerArchipelException;

	public void loadInfo(BatchJob batchJob) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, int value2, int value3) throws ServerArchipelException;

}
