package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Rent lines of a periodical invoice for outstanding loans: the quantity on loan at the customer (rented quantity less what this invoice bills as new loans) for each end of week of the period, at the loan price.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentOutstandingLoan extends AbstractInvoiceLineRentHelper {

	/** Rent of the loan quantity outstanding at each end of week of the invoice period, at the loan price (price type 104). */
	public void createInvoiceLine(obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {
		Map<Double, Double> qtyPerPrice = new TreeMap<>();
		double newLoans = 0;
		for (Object o : invoiceHeader.getInvoiceLines()) {
			if (o instanceof InvoiceLineProduct line && line.getProductListPerCustomer() == plpc && "LOAN".equals(line.getPnReference())) {
				newLoans += line.getBilledQty();
			}
		}
		for (Date d : ABSDateUtils.calculateAllEndOfWeekDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate())) {
			addQty(qtyPerPrice, plpc.getCurrentPriceValue(104), Math.max(0, rqaQtyAt(plpc, invoiceHeader, d) - newLoans));
		}
		createRentLines(invoiceHeader, plpc, qtyPerPrice, "OUTSTANDING LOAN");
	}
}
