package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Rent lines of a periodical invoice from the status quo of mats (tools): in advance, the quantity in circulation for each end of week of the next period and of the correction dates.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQMats extends AbstractInvoiceLineRentHelper {

	/** Rent in advance of the product line's quantity in circulation for each end of week of the next period and each correction date. */
	public void createRENTInAdvanceInvoiceLinesFromSQMats(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap<?, ?> deliveredAmtCC,
			ArrayList<?> priceLists, ArrayList<Date> corrHelperDates, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		// The correction dates are copied, so adding the next-period dates leaves the caller's
		// list unchanged.
		ArrayList<Date> dates = new ArrayList<>(corrHelperDates == null ? new ArrayList<Date>() : corrHelperDates);
		// Without a next period start date, only the correction dates are billed.
		if (invoiceHeader.getNextPeriodStartDate() != null) {
			dates.addAll(ABSDateUtils.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate()));
		}
		// Keyed by date: a correction date that is also a next-period end of week is billed once,
		// and the dates come out in order.
		Map<java.util.Date, Double> qty = new TreeMap<>();
		for (Date d : dates) {
			// The same current in-circulation quantity is used for every date.
			qty.put(d, (double) plpc.getInventoryInCirc());
		}
		createRentLinesPerDate(invoiceHeader, plpc, qty, null, "ADV");
	}
}
