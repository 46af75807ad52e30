package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.BatchJob;

/**
 * IPDBatchJob.
 */
public interface IPDBatchJob extends IPersistenceDelegate<BatchJob> {

	// generated-members
	public BatchJob getFirstFreeBatchJob(long value, long value2) throws ServerArchipelException;

	public void loadInfo(BatchJob batchJob) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, int value2, int value3) throws ServerArchipelException;

}
