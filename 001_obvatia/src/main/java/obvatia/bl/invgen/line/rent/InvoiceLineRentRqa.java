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
 * Rent lines of a periodical invoice from the rent quantity adjustments (in advance and in arrear): the rented quantity at each end of week, at the rent price of that date.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentRqa extends AbstractInvoiceLineRentHelper {

	/** Rent in advance (invoice per activity): the rented quantity at each end of week of the next period's dates. */
	public void createRENTInAdvanceInvoiceLinesFromRQA(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<?> allDatesInInvoicePeriod,
			HashMap<?, ?> allInvoiceCorrectionTypesCodePerID, Date standardStartDate, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities)
			throws ServerArchipelException {
		// When there are no dates, there are no lines. Otherwise the first and last element are
		// taken as the range, so the list must be in date order.
		if (allDatesInInvoicePeriod == null || allDatesInInvoicePeriod.isEmpty()) {
			return;
		}
		// No per-date rent prices are passed, and the lines are marked in advance.
		createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, null, null, (Date) allDatesInInvoicePeriod.get(0),
				(Date) allDatesInInvoicePeriod.get(allDatesInInvoicePeriod.size() - 1), true);
	}

	/** Rent of the rented quantity at each end of week between the dates (in advance: marked ADV). */
	public void createRENTInvoiceLinesFromRQA(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap<?, ?> deliveredAmtPerPrice,
			HashMap<Date, Double> rentPricesPerDate, Date from, Date to, boolean inAdvance) throws ServerArchipelException {
		// When either bound is missing, no lines are made.
		if (from == null || to == null) {
			return;
		}
		createRentLinesPerDate(invoiceHeader, plpc, rqaQtyPerDate(plpc, invoiceHeader, ABSDateUtils.calculateAllEndOfWeekDates(from, to)),
				rentPricesPerDate, inAdvance ? "ADV" : null);
	}

	/**
	 * The correction of the rent billed in advance for the current period: per end of week, the
	 * rented quantity then less the quantity at the period start (billed in advance).
	 */
	public void createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			HashMap<?, ?> deliveredAmtPerPrice, HashMap<Date, Double> rentPricesPerDate) throws ServerArchipelException {
		// The quantity at the period start is what was billed in advance for this period.
		double billed = rqaQtyAt(plpc, invoiceHeader, invoiceHeader.getStartDate());
		Map<java.util.Date, Double> diff = rqaQtyPerDate(plpc, invoiceHeader,
				ABSDateUtils.calculateAllEndOfWeekDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));
		// Each week's quantity becomes its difference from the start quantity. For example, a
		// start of 10 with week ends of 12 and 8 gives +2 and -2, so correction quantities can be
		// negative.
		diff.replaceAll((d, q) -> q - billed);
		createRentLinesPerDate(invoiceHeader, plpc, diff, rentPricesPerDate, "CORR");
	}

	/** Rent in arrear (invoice per activity) of the rented quantity at each end of week between the dates. */
	public void createRENTInvoiceLinesFromRQA(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<?> allDatesInInvoicePeriod,
			Date from, Date to, ArrayList<?> allDipForCustAndPLPC, boolean inAdvance, Object previousInvoice,
			HashMap<?, ?> allInvoiceCorrectionTypesCodePerID, boolean correction, int invoiceLineType, boolean perDip, Date standardStartDate)
			throws ServerArchipelException {
		// Delegates with no per-date rent prices, over the from–to range only.
		createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, null, null, from, to, inAdvance);
	}

	/** Billing method 2: rent in advance of the rented quantity at each end of week of the next period, times the rent stop factor. */
	public void createRENTInAdvanceInvoiceLinesFromRQAforBM2(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Double rentStopFactor,
			ArrayList<?> priceLists) throws ServerArchipelException {
		// A missing rent stop factor bills the full quantity.
		double factor = rentStopFactor != null ? rentStopFactor : 1.0;
		Map<java.util.Date, Double> qty = rqaQtyPerDate(plpc, invoiceHeader,
				ABSDateUtils.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate()));
		// The result may have fractions. For example, 10 × 0.5 gives 5.0.
		qty.replaceAll((d, q) -> q * factor);
		// No per-date prices are passed, and the lines are marked in advance.
		createRentLinesPerDate(invoiceHeader, plpc, qty, null, "ADV");
	}
}
