/*
 * A standalone interface with two first-reception lookups for a purchase order.
 */
package obvatia.dal.garment;

import java.sql.Timestamp;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for PurchaseOrderStockTransaction data.
 */
public interface IPDPurchaseOrderStockTransaction {

	/**
	 * Takes a Timestamp as well as the order ID, so a caller can pass in the result of
	 * getFirstReceptionTimestampForPO.
	 */
	long getFirstReceptionSystemUserForPO(long purchaseOrderID, Timestamp transactionTimestamp) throws ServerArchipelException;
	Timestamp getFirstReceptionTimestampForPO(long purchaseOrderID) throws ServerArchipelException;

}
