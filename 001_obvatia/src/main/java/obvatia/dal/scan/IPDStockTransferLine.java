package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of stock transfer line.
 */
public interface IPDStockTransferLine {

	/**
	 * The quantity is an Object, so its numeric type is not fixed here.
	 */
	public void updateQuantityReceivedForSDOPush(long stockTransferLineID, Object quantity) throws ServerArchipelException;

}
