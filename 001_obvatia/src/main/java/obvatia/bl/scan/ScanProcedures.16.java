package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses
{
	
	/**
	 * Cancel a specified quantity given a non-uniquely coded products reception.
	 * 
	 * @param receiveInStockHistory
	 * @param purchaseOrderLine
	 * @throws ServerArchipelException
	 */
	public void undoStockReceptionNonUnique(ReceiveInStockHistory receiveInStockHistory, PurchaseOrderLine purchaseOrderLine, long stockTransferHeaderID, long stockTransferLineID, int quantity) throws ServerArchipelException
	{
		// One clock reading is reused for the history date and for the transaction date and
		// timestamp, so all records of this undo carry the same time.
		final long time = System.currentTimeMillis();
		long srlID = -1;
		// goods receiving info
		String supplDelNoteNumber = (String) HelperService.getObjectByCode("receiveInStockHistory", "supplierdelnotenumber", 1, new String[] { "receiveInStockHistory_id" }, new Object[] { receiveInStockHistory.getID() });
		
		// the reception must still have enough stock available to undo
		final int qtyStock = pdReceiveInStockHistory.getAvailableQtyForReceiveHistory(receiveInStockHistory.getID());
		// This check runs before anything is changed, so a short reception leaves all data
		// untouched.
		if (qtyStock < quantity)
			throw new ServerArchipelException(res.getString("msgQtyNotEnoughStock"));
		
		pdReceiveInStockHistory.loadInfo(receiveInStockHistory);
		// If the undone quantity covers the whole reception row, the row is removed instead of
		// being reduced to zero or below.
		if (receiveInStockHistory.getQuantity() > quantity)
		{
			pdReceiveInStockHistory.updateQuantity(receiveInStockHistory.getID(), "quantity", -quantity);
		}
		else
		{
			pdReceiveInStockHistory.remove(receiveInStockHistory.getID());
		}
		
		long ragReasonDefaultID = -1;
		long rcDefaultID = -1;
		// Both default reasons must be configured. A failed lookup is reported as a user message
		// instead of the underlying exception.
		try
		{
			ragReasonDefaultID = HelperService.getIDByCode("RAGREASON", "DEFAULTREASONUNDORECEIVEPO", "RAGREASON_ID", "Y");
		}
		catch (Exception sae)
		{
			throw new ServerArchipelException(res.getString("msgDefaultRagReasonStockReceptionNotFound"));
		}
		try
		{
			rcDefaultID = HelperService.getIDByCode("REASONCODE", "DEFAULTREASONUNDORECEIVEPO", "REASONCODE_ID", "Y");
		}
		catch (Exception re)
		{
			throw new ServerArchipelException(res.getString("msgDefaultReasonStockReceptionNotFound"));
		}
		
		// stockroom ID
		long stockRoomID = HelperService.getIDByCode("PURCHASEORDERHEADER", "PURCHASEORDERHEADER_ID", "STOCKROOM_ID", purchaseOrderLine.getPurchaseOrderHeader().getID());
		
		// The module check is read once up front and used for the transfer-line update at the end.
		final boolean hasTransferStock = AppServer.getInstance().hasModule(ABSModules.TRANSFERSTOCK);
		
		OutOfStockHistory history = new OutOfStockHistory();
		history.setProcessedBusinessUnit(getSession().getCurrentBusinessUnit());
		history.setStockroom(new StockRoom(stockRoomID));
		history.setUniqueitem(null);
		history.setOutOfStockDate(new Timestamp(time));
		history.setQuantity(quantity);
		history.setProduct(receiveInStockHistory.getProduct());
		history.setSizeDefinition(receiveInStockHistory.getSizeDefinition());
		history.setQualityGrade(receiveInStockHistory.getQualityGrade());
		history.setCustomerOwned(receiveInStockHistory.isCustomerOwned());
		history.setRelatedCustomer((receiveInStockHistory.getCustomer() != null && receiveInStockHistory.getCustomer().getID() > 0) ? receiveInStockHistory.getCustomer() : null);
		Calendar calendar = ABSCalendar.getInstance();
		history.setOutOfStockYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
		history.setOutOfStockWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
		history.setOutOfStockDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
		history.setRagReason(new RagReason(ragReasonDefaultID));
		history.setSupplier(purchaseOrderLine.getPurchaseOrderHeader().getSupplier());
		history.setReasoncode(new ReasonCode(rcDefaultID));
		
		long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, receiveInStockHistory.getProduct().getID(), receiveInStockHistory.getSizeDefinition().getID(), receiveInStockHistory.getCustomer().getID(), receiveInStockHistory.isCustomerOwned(), true,
				purchaseOrderLine.getPurchaseOrderHeader().getSupplier() == null ? -1 : purchaseOrderLine.getPurchaseOrderHeader().getSupplier().getID());
		
		long stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID, receiveInStockHistory.getQualityGrade().getID(), true);
		
		// find SRL
		String[] fieldNames = { "STOCKROOM_ID", "ROWCODE", "LOCATIONCODE" };
		Object[] values = { receiveInStockHistory.getStockRoom().getID(), receiveInStockHistory.getRowCode(), receiveInStockHistory.getLocationCode() };
		try
		{
			// The location comes from the stockroom, row and location code recorded on the
			// reception. If no row matches, the undo stops here, after the reception row has
			// already been changed.
			srlID = HelperService.getIDByCode("STOCKROOMLOCATION", "STOCKROOMLOCATION_ID", fieldNames.length, fieldNames, values);
		}
		catch (ExhaustedResultSetException ndfe)
		{
			throw new ServerArchipelException(res.getString("msgStockRoomLocNotDetermined"));
		}
		final StockRoomLocation srl = new StockRoomLocation(srlID);
		pdStockRoomLocation.loadInfo(srl);
		
		// An ID of zero or below means no quantity row exists yet for this grade and location, so
		// a new one is created below.
		long stockQuantityID = HelperService.getIDByCode("STOCKQUANTITY", "STOCKRESERVATIONPERGRADE_ID", "STOCKRESERVATIONPERGRADE_ID", stockResPerGradeID, "STOCKROOMLOCATION_ID", srlID);
		
		StockQuantity stockQuantity = new StockQuantity(stockQuantityID);
		stockQuantity.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
		stockQuantity.setStockRoomLocation(new StockRoomLocation(srlID));
		
		if (stockQuantityID > 0)
		{
			pdStockQuantity.load(stockQuantity);
		}
		// Stock can't go below zero: with 2 on hand and quantity 5, the stored non-unique quantity
		// becomes 0, not -3.
		long qtyNU = stockQuantity.getQtyNonUnique() - quantity;
		stockQuantity.setQtyNonUnique(qtyNU < 0 ? 0 : qtyNU);
		
		if (stockQuantityID <= 0)
		{
			pdStockQuantity.create(stockQuantity);
		}
		else
		{
			pdStockQuantity.store(stockQuantity);
		}
		// create transaction
		long transactionTypeID = 102L;
		// The quantity is passed negated, so the transaction records stock leaving.
		long stockTransactionID = stockRoomService.createOrStoreStockTransaction(stockResPerGradeID, rcDefaultID, -quantity, false, transactionTypeID, false, new java.sql.Date(time), new Timestamp(time), srlID, -1, 0, purchaseOrderLine.getPurchaseOrderHeader().getPurchaseOrderNumber(), null, 0,
				0, -1, -1, "");
		
		// The last argument is 2 for purchase order type 0 and 1 otherwise.
		pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, stockResPerGradeID, purchaseOrderLine.getPurchaseOrderHeader().getPurchaseOrderNumber(), purchaseOrderLine.getPurchaseOrderHeader().getPurchaseorderType() == 0 ? 2 : 1);
		
		// The open quantity is taken from the values held in purchaseOrderLine as passed in. It
		// must stay ahead of the quantityReceived update below so the reduction is based on the
		// state before the undo.
		long mpolRemainingQty = (long) purchaseOrderLine.getQuantityOrdered() - purchaseOrderLine.getQuantityReceived() - purchaseOrderLine.getQuantityCancelled();
		
		// Cancel purchaseorderline
		if (purchaseOrderLine.getID() > -1 && (stockTransactionID != -1))
		{
			stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLine.getID(), -quantity, supplDelNoteNumber);
			pdPurchaseOrderLine.updateQuantity(purchaseOrderLine.getID(), "quantityReceived", -quantity);
		}
		
		StockReservationPerGrade srg = new StockReservationPerGrade(stockResPerGradeID);
		
		// Fifo valuation - TRANSFER BACK NEW GARMENTS
		if (srg != null  && stockRoomService.hasModuleFifoValuation() && receiveInStockHistory.isCustomerOwned() && receiveInStockHistory.getQualityGrade().isNewGarment()){
			stockRoomService.decreaseStockValueFifo(srg, quantity, 3, null, null, null);
		}
		
		// When the line still has an open quantity, the ordered quantity on the reservation drops
		// by the full undone quantity.
		long m_ToReduce = quantity;
		if (mpolRemainingQty <= 0)
		{
			// The purchase order line is already fully received or over-received, so only the part
			// still counted as ordered is released. Example: ordered 10, received 12, cancelled 0,
			// quantity 3 gives 10 - (12 - 3) = 1. A negative result is floored at 0.
			m_ToReduce = ((long) purchaseOrderLine.getQuantityOrdered()) - (purchaseOrderLine.getQuantityReceived() - quantity);
			if (m_ToReduce < 0)
			{
				m_ToReduce = 0;
			}
		}
		// The reduction is negated and cast to int before it is passed on.
		pdStockReservationPerGrade.updateQtyOrdered(srg.getID(), -(int) m_ToReduce, false);
		
		pdOutOfStockHistory.create(history);
		
		// look up the stock transfer line when stock transfer is enabled
		if (purchaseOrderLine.getPurchaseOrderHeader().getPurchaseorderType() == 1 && hasTransferStock)
		{
			// When no header ID is given, it is resolved from the purchase order's business unit,
			// stockroom and header.
			if (stockTransferHeaderID <= 0)
			{
				StockTransferHeader sth = pdStockTransferHeader.getStockTransferHeaderForPurchaseOrder(purchaseOrderLine.getPurchaseOrderHeader().getBusinessUnit().getID(), purchaseOrderLine.getPurchaseOrderHeader().getStockRoom().getID(), purchaseOrderLine.getPurchaseOrderHeader().getID());
				stockTransferHeaderID = sth.getID();
			}
			
			// find a line
			String[] fieldNamesSTL = { "STOCKTRANSFERHEADER_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID", "QUALITYGRADE_ID", "CUSTOMER_LINK_ID", "CUSTOMEROWNED", "UNIQUELYCODED" };
			try
			{
				if (stockTransferLineID <= 0)
				{
					Object[] valuesSTL = { stockTransferHeaderID, purchaseOrderLine.getProduct().getID(), purchaseOrderLine.getSizeDefinition().getID(), purchaseOrderLine.getQualityGrade().getID(), null, "N", (purchaseOrderLine.isUniqueitem() ? 2L : 0L) };
					stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNamesSTL, valuesSTL);
				}
				else
				{
					// modify unique flag if necessary
					Object[] valuesSTL = { stockTransferHeaderID, purchaseOrderLine.getProduct().getID(), purchaseOrderLine.getSizeDefinition().getID(), purchaseOrderLine.getQualityGrade().getID(), null, "N", (purchaseOrderLine.isUniqueitem() ? 0L : 2L) };
					stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNamesSTL, valuesSTL);
				}
			}
			catch (ServerArchipelException sae)
			{
				// A missing transfer line is only logged and the undo continues. If the ID was
				// looked up here, it stays at or below zero and the transfer update below is
				// skipped. A caller-supplied ID is kept.
				logger.error("STOCKTRANSFERLINE not found for  stockTransferHeaderID / ProductID / SizeDefinitionID / QualityGrade /  Uniqueitem:" + stockTransferHeaderID + " / " + purchaseOrderLine.getProduct().getID() + " / " + purchaseOrderLine.getSizeDefinition().getID() + " / "
						+ purchaseOrderLine.getQualityGrade().getID() + " / " + purchaseOrderLine.isUniqueitem());
			}
		}
		
		// This also runs when the caller passed a transfer line ID, even if the transfer-stock
		// branch above was not taken.
		if (stockTransferLineID > 0)
		{
			// update line
			pdStockTransferLine.updateQuantityReceivedForSDOPush(stockTransferLineID, -quantity);
			// update header
			pdStockTransferHeader.updateQuantityReceivedForSDOPush(stockTransferHeaderID);
		}
	}
}
