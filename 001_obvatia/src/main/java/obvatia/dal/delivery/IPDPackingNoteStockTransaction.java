package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

/**
 * IPDPackingNoteStockTransaction.
 */
public interface IPDPackingNoteStockTransaction {

	// generated-members
	public boolean existsPackingNoteSTockTransaction(long value) throws ServerArchipelException;

}
