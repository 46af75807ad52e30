package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.delivery.PackingNoteLine;
import java.util.List;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import org.springframework.stereotype.Repository;

import obvatia.bl.garment.GarmentSalesHistory;

/**
 * GarmentSalesHistory rows (table GARMENTSALESHISTORY).
 */
@Repository
public class PDGarmentSalesHistory extends MappedPD<GarmentSalesHistory> implements IPDGarmentSalesHistory {

	public PDGarmentSalesHistory() {
		super(GarmentSalesHistory.class);
	}

	/** The sales lines of the work order not yet on a packing note. */
	@Override
	public List<GarmentSalesHistory> getLinesForPackingNote(long workOrderID) throws ServerArchipelException {
		// A null status counts as 0, meaning not yet on a packing note.
		return query(getSelect() + " where WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)"
				+ " and NVL(STATUS, 0) = 0 order by GARMENTSALESHISTORY_ID", workOrderID);
	}

	/** The sales of the note's sales order delivered with the packing note are marked delivered (status 1). */
	@Override
	public void updateGarmentSalesHistoryForPackingNote(ArrayList<PackingNoteLine> lines) throws ServerArchipelException {
		for (PackingNoteLine line : lines) {
			// Each packing note line marks every open matching sales row, with -1 standing for no
			// size on both sides. The sales note id is compared with WORKORDER_ID.
			execute("update GARMENTSALESHISTORY set STATUS = 1 where NVL(STATUS, 0) = 0 and PRODUCT_ID = ? and NVL(SIZEDEFINITION_ID, -1) = ?"
					+ " and WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)",
					line.getProduct().getID(), line.getSizeDefinition() == null ? -1 : line.getSizeDefinition().getID(), line.getPackingNote().getSalesNote().getID());
		}
	}

	/**
	 * The customer's sales not yet invoiced (status 0) that no sales order line carries (those are
	 * invoiced with their delivery notes), of the invoice business unit (or none) up to the end
	 * date, in the order the sales lines group them: product, process business unit, wearer
	 * employment, size, date.
	 */
	@Override
	public List<GarmentSalesHistory> getLinesToInvoice(long customerID, long invoiceBusinessUnitID, java.util.Date endDate) throws ServerArchipelException {
		// NVL lets rows without an invoice business unit match any unit. The end date moves one
		// day on so the whole end day counts: end day 10 at 00:00 selects SALESDATE before day 11
		// at 00:00.
		return query(getSelect() + " where CUSTOMER_ID = ? and NVL(STATUS, 0) = 0 and WORKORDERLINE_ID is null"
				+ " and NVL(INVOICEBUSINESSUNIT_ID, ?) = ? and SALESDATE < ?"
				+ " order by PRODUCT_ID, PROCESSBUSINESSUNIT_ID, WEAREREMPLOYMENT_ID, SIZEDEFINITION_ID, SALESDATE, GARMENTSALESHISTORY_ID",
				customerID, invoiceBusinessUnitID, invoiceBusinessUnitID, new java.sql.Timestamp(endDate.getTime() + 24L * 3600 * 1000));
	}

	/** The sales lines (objects or ids) are invoiced on the invoice (status 2). */
	@Override
	public int setLinesToInvoicedForSalesOrder(ArrayList lines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		int n = 0;
		for (Object o : lines) {
			// Elements are either sales lines or numbers holding their ids.
			long id = o instanceof GarmentSalesHistory ? ((GarmentSalesHistory) o).getID() : ((Number) o).longValue();
			// n counts the updated rows, so an id with no row adds 0.
			n += execute("update GARMENTSALESHISTORY set STATUS = 2, INVOICEHEADER_ID = ? where GARMENTSALESHISTORY_ID = ?", invoiceHeader.getID(), id);
		}
		return n;
	}
}
