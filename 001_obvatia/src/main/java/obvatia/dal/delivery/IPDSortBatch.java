package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

/**
 * IPDSortBatch.
 */
public interface IPDSortBatch {

	// generated-members
	public void runSortBatchPreparation(long value) throws ServerArchipelException;

}
