package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for GarmentSalesHistory rows.
 */
public interface IPDGarmentSalesHistory extends IPersistenceDelegate<GarmentSalesHistory> {

	/**
	 * Although the method names a packing note, it takes a work order ID.
	 */
	List<GarmentSalesHistory> getLinesForPackingNote(long workOrderID) throws ServerArchipelException;
	void updateGarmentSalesHistoryForPackingNote(ArrayList<PackingNoteLine> allPackingNoteLines) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList. Returns an int.
	 */
	int setLinesToInvoicedForSalesOrder(ArrayList gshForSalesOrderLinesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** The customer's sales not yet invoiced (status 0, not of a sales order) of the invoice business unit up to the end date. */
	List<GarmentSalesHistory> getLinesToInvoice(long customerID, long invoiceBusinessUnitID, java.util.Date endDate) throws ServerArchipelException;

}
