/*
 * Adds to IPersistenceDelegate four operations: StockTransferHeader lookups by work order, by
 * reference number within a stock room, and by business unit, target stock room and purchase
 * order, plus an int-returning update keyed by header id.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockTransferHeader rows.
 */
public interface IPDStockTransferHeader extends IPersistenceDelegate<StockTransferHeader> {

	StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID) throws ServerArchipelException;
	StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomId) throws ServerArchipelException;

	StockTransferHeader getStockTransferHeaderForPurchaseOrder(long businessUnitID, long toStockRoomID, long purchaseOrderID) throws ServerArchipelException;
	int updateQuantityReceivedForSDOPush(long stockTransferHeaderID) throws ServerArchipelException;

}
