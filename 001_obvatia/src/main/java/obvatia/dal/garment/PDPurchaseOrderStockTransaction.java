/*
 * Finds when a purchase order was first received, and by which user, by joining stock transactions
 * to the order's lines. The timestamp lookup has to come first, because the user lookup matches
 * transactions on exactly that timestamp.
 */
package obvatia.dal.garment;

import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * The receipts of purchase orders: stock transactions linked to their lines.
 */
@Repository
public class PDPurchaseOrderStockTransaction implements IPDPurchaseOrderStockTransaction {

	private static final String OF_PO = " from STOCKTRANSACTION T join PURCHASEORDERLINE L on L.PURCHASEORDERLINE_ID = T.PURCHASEORDERLINE_ID"
			+ " where L.PURCHASEORDERHEADER_ID = ?";

	@Override
	public long getFirstReceptionSystemUserForPO(long purchaseOrderID, Timestamp at) throws ServerArchipelException {
		return MappedPD.queryLong("select T.SYSTEMUSER_ID" + OF_PO + " and T.TRANSACTIONTIMESTAMP = ?", purchaseOrderID, at);
	}

	@Override
	public Timestamp getFirstReceptionTimestampForPO(long purchaseOrderID) throws ServerArchipelException {
		String ts = MappedPD.queryString("select min(T.TRANSACTIONTIMESTAMP)" + OF_PO, purchaseOrderID);
		// Null when the order has no received transactions.
		return ts == null ? null : Timestamp.valueOf(ts);
	}
}
