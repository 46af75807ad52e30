package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of packing note stock transaction.
 */
public interface IPDPackingNoteStockTransaction {

	/**
	 * This interface does not extend IPersistenceDelegate, and this is its only method.
	 */
	public boolean existsPackingNoteSTockTransaction(long packingNoteLineID) throws ServerArchipelException;

}
