package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of sort batch.
 */
public interface IPDSortBatch {

	/**
	 * This interface does not extend IPersistenceDelegate, and this is its only method.
	 */
	public void runSortBatchPreparation(long plantID) throws ServerArchipelException;

}
