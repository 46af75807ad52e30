package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Emblems put on items (EMBLEMHISTORY); INVOICEHEADER_ID is the invoice that charged them.
 */
@Repository
public class PDEmblemHistory extends MappedPD<EmblemHistory> implements IPDEmblemHistory {

	public PDEmblemHistory() {
		super(EmblemHistory.class);
	}

	/**
	 * The emblems not yet invoiced (status 0) on the distribution points of the customer's
	 * departments, put on up to the end date, ordered by wearer employment, business unit and type.
	 */
	@Override
	public java.util.List<EmblemHistory> getLinesToInvoice(long customerID, java.util.Date endDate) throws ServerArchipelException {
		// The bound is the day after the end date, so emblems put on at any time of the end date
		// itself count. For example, an end date of 10 March 00:00 gives a bound of 11 March
		// 00:00. A null STATUS counts as 0. EMBLEMHISTORY_ID last keeps the order stable within
		// one wearer employment, business unit and type.
		return query(getSelect() + " where NVL(STATUS, 0) = 0 and INVOICEHEADER_ID is null and ISSUEDATE < ? and DISTRIBUTIONPOINT_ID in"
				+ " (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?)"
				+ " order by WEAREREMPLOYMENT_ID, BUSINESSUNIT_ID, EMBLEMTYPE, EMBLEMHISTORY_ID",
				new java.sql.Timestamp(endDate.getTime() + 24L * 3600 * 1000), customerID);
	}

	/** The emblems charged on the invoice keep their charge (none for -999), amount and status and get the invoice. */
	@Override
	public void setLinesToInvoiced(java.util.List<EmblemHistory> emblemHistories, InvoiceHeader invoice) throws ServerArchipelException {
		for (EmblemHistory eh : emblemHistories) {
			// One update per emblem, so an empty list changes nothing. A charge of -999.0 is
			// written as a null EMBLEMCHARGE; any other value is written as it is.
			execute("update EMBLEMHISTORY set INVOICEHEADER_ID = ?, EMBLEMCHARGE = ?, AMOUNT = ?, STATUS = ? where EMBLEMHISTORY_ID = ?", invoice.getID(),
					eh.getEmblemCharge() == -999.0 ? null : eh.getEmblemCharge(), eh.getAmount(), eh.getStatus(), eh.getID());
		}
	}

	/** The emblems of the items of the invoiced garment sales lines are on the invoice. */
	@Override
	public void setLinesToInvoicedForSalesOrder(ArrayList salesLines, InvoiceHeader invoice) throws ServerArchipelException {
		for (Object o : salesLines) {
			// Only emblems on no invoice yet are set, so emblems already charged elsewhere keep
			// their invoice. Each element must be a DTOGarmentSalesHistory, or the cast throws.
			execute("update EMBLEMHISTORY set INVOICEHEADER_ID = ? where INVOICEHEADER_ID is null and UNIQUEITEM_ID in (select UNIQUEITEM_ID from GARMENTSALESHISTORY"
					+ " where GARMENTSALESHISTORY_ID = ?)", invoice.getID(), ((DTOGarmentSalesHistory) o).getGarmentSalesHistoryID());
		}
	}
}
