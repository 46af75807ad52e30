package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockTransferHeader;
import obvatia.exceptions.ServerArchipelException;

/**
 * Stock transfers between stock rooms (STOCKTRANSFERHEADER), for a work order or an internal purchase order.
 */
@Repository
public class PDStockTransferHeader extends MappedPD<StockTransferHeader> implements IPDStockTransferHeader {

	public PDStockTransferHeader() {
		super(StockTransferHeader.class);
	}

	@Override
	public StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID) throws ServerArchipelException {
		// Newest first, so when a work order has several transfers the one with the highest id
		// leads.
		return queryOne(getSelect() + " where WORKORDER_ID = ? order by STOCKTRANSFERHEADER_ID desc", workOrderID);
	}

	@Override
	public StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomID) throws ServerArchipelException {
		// The reference number matches whether the stock room is the source or the destination of
		// the transfer.
		return queryOne(getSelect() + " where REFERENCENR = ? and (STOCKROOM_ID = ? or TOSTOCKROOM_ID = ?)", referenceNr, stockRoomID, stockRoomID);
	}

	/** The stock transfer of the purchase order (of the business unit) into the stock room. */
	@Override
	public StockTransferHeader getStockTransferHeaderForPurchaseOrder(long businessUnitID, long toStockRoomID, long purchaseOrderID)
			throws ServerArchipelException {
		// A toStockRoomID of 0 or less accepts any destination. The id is bound twice, once for
		// that test and once for the match.
		return queryOne(getSelect() + " where PURCHASEORDER_ID = ? and (? <= 0 or TOSTOCKROOM_ID = ?)", purchaseOrderID, toStockRoomID, toStockRoomID);
	}

	/** The transfer was pushed complete: received is what was sent. */
	@Override
	public int updateQuantityReceivedForSDOPush(long stockTransferHeaderID) throws ServerArchipelException {
		// NVL turns a transfer without lines into 0 received instead of null. Returns the number
		// of rows updated.
		return execute("update STOCKTRANSFERHEADER set QUANTITYRECEIVED = (select NVL(sum(QUANTITY), 0) from STOCKTRANSFERLINE L"
				+ " where L.STOCKTRANSFERHEADER_ID = STOCKTRANSFERHEADER.STOCKTRANSFERHEADER_ID) where STOCKTRANSFERHEADER_ID = ?", stockTransferHeaderID);
	}
}
