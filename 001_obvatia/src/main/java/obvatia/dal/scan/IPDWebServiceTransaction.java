package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of web service transaction.
 */
public interface IPDWebServiceTransaction {

	/**
	 * Both ids are plain longs; no object is loaded or returned.
	 */
	public void updateScanID(long webServiceTransactionID, long scanID) throws ServerArchipelException;

}
