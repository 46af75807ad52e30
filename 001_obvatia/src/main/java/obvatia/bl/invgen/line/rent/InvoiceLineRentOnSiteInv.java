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
 * Rent lines of a periodical invoice from the on-site inventory of the customer: the quantity on site (in circulation) for each end of week of the invoice period.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentOnSiteInv extends AbstractInvoiceLineRentHelper {

	/** Rent of the on-site inventory amount for each end of week of the invoice period, at the rent price of the date. */
	public void createRENTInvoiceLinesFromOSIA(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap<?, ?> deliveredAmtPerPrice,
			HashMap<Date, Double> rentPricesPerDate) throws ServerArchipelException {
		// A TreeMap keyed by date keeps the ends of week in date order.
		Map<java.util.Date, Double> qty = new TreeMap<>();
		for (Date d : ABSDateUtils.calculateAllEndOfWeekDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate())) {
			// Every week gets the same current in-circulation quantity. For example, 20 in
			// circulation over a four-week period gives four entries of 20.
			qty.put(d, (double) plpc.getInventoryInCirc());
		}
		createRentLinesPerDate(invoiceHeader, plpc, qty, rentPricesPerDate, null);
	}
}
