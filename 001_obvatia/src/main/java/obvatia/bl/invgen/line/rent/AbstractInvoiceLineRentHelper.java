package obvatia.bl.invgen.line.rent;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the rent helpers of a periodical invoice: they add rent lines (invoice line type 1) of
 * one product line to the header, one line per price, its quantity summed over the dates billed.
 */
public abstract class AbstractInvoiceLineRentHelper extends AbstractInvoiceLineGenerator {

	protected AbstractInvoiceLineRentHelper() {
		// Line type 1 is rent.
		super(1, 0);
	}

	/** The rent price at the date: from the prices per date (the last one not after it), else the product line's rent price. */
	protected double rentPriceAt(ProductListPerCustomer plpc, Map<?, ?> pricesPerDate, Date date) {
		Double found = null;
		Date best = null;
		if (pricesPerDate != null) {
			for (Map.Entry<?, ?> e : pricesPerDate.entrySet()) {
				Date d = (Date) e.getKey();
				// Values that are not a Double are skipped. The latest date not after the given
				// date wins; a null date takes the latest of all. Example: prices dated the 1st
				// and the 15th give the 1st's price for the 10th.
				if (e.getValue() instanceof Double && (date == null || !d.after(date)) && (best == null || d.after(best))) {
					best = d;
					found = (Double) e.getValue();
				}
			}
		}
		// The product line's current price value 2 is used only when no dated price applies.
		return found != null ? found : plpc.getCurrentPriceValue(2);
	}

	/** The rented quantity of the product line at the date (rental quantity adjustments). */
	protected int rqaQtyAt(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Date date) throws ServerArchipelException {
		// The product line must have a product, size and finishing method. A null date is passed
		// on as null.
		return pdRentalQuantityAdjustment.getRentAmountForCustomerAndProduct(plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
				plpc.getFinishingMethod().getID(), invoiceHeader.getCustomer().getID(), date != null ? new java.sql.Date(date.getTime()) : null);
	}

	/** Adds the quantity to the price's sum. */
	protected static void addQty(Map<Double, Double> qtyPerPrice, double price, double qty) {
		// A zero quantity leaves the map unchanged, so a price seen only with zero quantities
		// makes no line.
		if (qty != 0) {
			qtyPerPrice.merge(price, qty, Double::sum);
		}
	}

	/** One rent line per price with its summed quantity; the lines made. */
	protected List<InvoiceLineProduct> createRentLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Map<Double, Double> qtyPerPrice,
			String reference) {
		List<InvoiceLineProduct> lines = new java.util.ArrayList<>();
		// A sorted copy, so the lines come in ascending price order whatever map is passed in.
		for (Map.Entry<Double, Double> e : new TreeMap<>(qtyPerPrice).entrySet()) {
			lines.add(createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), e.getKey(),
					plpc.getCurrentDiscountValue(2), e.getValue(), e.getValue(), plpc.getInventoryInCirc(), 0, 0, 0, reference, plpc, 0, 0));
		}
		custInvGen.write_debugMessage(4, getClass().getSimpleName() + ": " + lines.size() + " rent line(s) for product line " + plpc.getID());
		return lines;
	}

	/** The rent lines of the quantities per date, each at the price of its date. */
	protected void createRentLinesPerDate(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Map<Date, Double> qtyPerDate,
			Map<?, ?> pricesPerDate, String reference) {
		Map<Double, Double> qtyPerPrice = new TreeMap<>();
		for (Map.Entry<Date, Double> e : qtyPerDate.entrySet()) {
			// Dates with the same price fall into one line. 10 on each of two dates at 2.00 plus 5
			// at 2.50 gives two lines: 20 at 2.00 and 5 at 2.50.
			addQty(qtyPerPrice, rentPriceAt(plpc, pricesPerDate, e.getKey()), e.getValue());
		}
		createRentLines(invoiceHeader, plpc, qtyPerPrice, reference);
	}

	/** The rented quantity (rental quantity adjustments) at each of the dates. */
	protected Map<Date, Double> rqaQtyPerDate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, List<?> dates)
			throws ServerArchipelException {
		Map<Date, Double> qty = new TreeMap<>();
		// A null list gives an empty map; the dates are kept in ascending order.
		for (Object o : dates == null ? new java.util.ArrayList<>() : dates) {
			qty.put((Date) o, (double) rqaQtyAt(plpc, invoiceHeader, (Date) o));
		}
		return qty;
	}
}
