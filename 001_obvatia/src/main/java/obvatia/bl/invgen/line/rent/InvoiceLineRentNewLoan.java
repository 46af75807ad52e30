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
 * Rent lines of a periodical invoice for new loans: what the period's delivery notes brought of the product line, at the loan price (price type 104).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentNewLoan extends AbstractInvoiceLineRentHelper {

	/** One line of the quantity delivered on the customer's delivery notes of the period for the product line, at the loan price. */
	public void createRentNewLoanInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A TreeMap keeps the prices in ascending order. Only one price, the loan price, is
		// entered here.
		Map<Double, Double> qtyPerPrice = new TreeMap<>();
		addQty(qtyPerPrice, plpc.getCurrentPriceValue(104), deliveredQty(plpc));
		createRentLines(invoiceHeader, plpc, qtyPerPrice, "LOAN");
	}

	/** The quantity of the product line on the customer's delivery notes of the invoice. */
	protected double deliveredQty(ProductListPerCustomer plpc) throws ServerArchipelException {
		double qty = 0;
		// When there are no delivery notes (null), the delivered quantity is 0.
		ArrayList<?> notes = custInvGen.getInitialCollection(obvatia.bl.invgen.cust.CustomerCollection.DELIVERYNOTE);
		for (Object n : notes == null ? new ArrayList<>() : notes) {
			obvatia.bl.delivery.PackingNote note = (obvatia.bl.delivery.PackingNote) n;
			for (Object l : note.getAllPackingNoteLines() == null ? new ArrayList<>() : note.getAllPackingNoteLines()) {
				obvatia.bl.delivery.PackingNoteLine line = (obvatia.bl.delivery.PackingNoteLine) l;
				// A packing note line counts only when its product, size definition and finishing
				// method all match the product line.
				if (equals(line.getProduct(), plpc.getProduct()) && equals(line.getSizeDefinition(), plpc.getSizeDefinition())
						&& equals(line.getFinishingMethod(), plpc.getFinishingMethod())) {
					// Matching lines on several notes add up. For example, 10 on one note and 5 on
					// another give 15.
					qty += line.getAmount();
				}
			}
		}
		return qty;
	}
}
