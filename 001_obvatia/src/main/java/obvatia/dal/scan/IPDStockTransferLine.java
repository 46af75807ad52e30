package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * IPDStockTransferLine.
 */
public interface IPDStockTransferLine {

	// generated-members
	public void updateQuantityReceivedForSDOPush(long value, Object value2) throws ServerArchipelException;

}
