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
 * Rent lines of a periodical invoice from the standard delivery lines (in advance and in arrear): the quantity the standard deliveries keep at the customer on each date.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSdl extends AbstractInvoiceLineRentHelper {

	/** Rent in arrear: per helper date, the quantity of the standard delivery lines valid then, at the price of the date. */
	public void createRENTInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ArrayList<Date> dates, ProductListPerCustomer plpc,
			HashMap<Date, Double> rentPricesPerDate, HashMap<?, ?> deliveredAmtPerPrice, HashMap<?, ?> deliveredAmtPerDelSchemePerPrice)
			throws ServerArchipelException {
		// The helper dates are used as given; a null list gives no lines.
		createRentLinesPerDate(invoiceHeader, plpc, sdlQtyPerDate(plpc, dates), rentPricesPerDate, null);
	}

	/** Rent in advance: per end of week of the next period, the quantity of the standard delivery lines. */
	public void createRENTInAdvanceInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Date startDateCorrections,
			Date endDateCorrections, int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections,
			ArrayList<?> priceLists, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		// Lines billed in advance carry no per-date prices and are marked in advance.
		createRentLinesPerDate(invoiceHeader, plpc, sdlQtyPerDate(plpc,
				ABSDateUtils.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate())), null, "ADV");
	}

	/**
	 * Per date, only the standard delivery lines valid on that single day count, since from and to
	 * are both d.
	 */
	private Map<java.util.Date, Double> sdlQtyPerDate(ProductListPerCustomer plpc, ArrayList<Date> dates) throws ServerArchipelException {
		Map<java.util.Date, Double> qty = new TreeMap<>();
		// Duplicate dates collapse into one map entry.
		for (Date d : dates == null ? new ArrayList<Date>() : dates) {
			qty.put(d, (double) invoiceLineRentUtilityBean.calculateRentQtyFromSDL(custInvGen, d, pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), d, d)));
		}
		return qty;
	}
}
