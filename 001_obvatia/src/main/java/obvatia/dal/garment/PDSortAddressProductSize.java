package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence for sort addresses per product size.
 */
public class PDSortAddressProductSize {

	/** Called from PDProductSize.java:887. */
	public void storeSortAddress(long iD, long id, String sortAddress) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
