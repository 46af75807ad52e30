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
 * Rent lines of a periodical invoice from the status quo of sets (changes per week): the sets of the product line with the changes per week, for each week of the invoice period.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQSet extends AbstractInvoiceLineRentHelper {

	/** The product line's sets in circulation with the changes per week, times the weeks of the invoice period, at its rent price. */
	public void createRENTInvoiceLinesFromSQSet(InvoiceHeader invoiceHeader, int changesPerWeek, HashMap<?, ?> deliveredAmtCC,
			HashMap<?, ?> deliveredAmtPerPrice, int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections,
			ArrayList<?> priceLists, ProductListPerCustomer plpc, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		ArrayList<?> sets = custInvGen.getInitialCollection(obvatia.bl.invgen.cust.CustomerCollection.SQSETS);
		int count = 0;
		// When the collection is null, no sets are counted.
		for (Object o : sets == null ? new ArrayList<>() : sets) {
			obvatia.bl.garment.SQSetInCirculation set = (obvatia.bl.garment.SQSetInCirculation) o;
			// A set without changes per week never matches. The product is compared by code. A
			// size code of "*" on the product line matches sets of any size.
			if (set.getChangesPerWeek() != null && set.getChangesPerWeek() == changesPerWeek && plpc.getProduct().getCode().equals(set.getProduct())
					&& ("*".equals(plpc.getSizeDefinition().getCode()) || String.valueOf(plpc.getSizeDefinition().getCode()).equals(set.getSizeDefinition()))) {
				// This counts matching sets; it does not sum quantities.
				count++;
			}
		}
		Map<java.util.Date, Double> qty = new TreeMap<>();
		for (Date d : ABSDateUtils.calculateAllEndOfWeekDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate())) {
			// Every week gets the same count. For example, 3 sets over a four-week period gives
			// four entries of 3.
			qty.put(d, (double) count);
		}
		createRentLinesPerDate(invoiceHeader, plpc, qty, null, null);
	}
}
