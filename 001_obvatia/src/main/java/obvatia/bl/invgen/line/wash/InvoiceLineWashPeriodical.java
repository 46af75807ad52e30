/*
 * Builds the wash and sold invoice lines for one product line on a periodical invoice, working
 * through the shared invEntWash holder, which must be set through setInvEntWash before use.
 * createWASHorSALESInvoiceLines clears that holder and has the utility bean book the packing note
 * lines and the free-of-charge quantities into it. It then calls createLines twice: once for the
 * wash records, which are grouped per size, and once for the sold records, which are grouped per
 * price only. createLines flattens each set of groups into one list per price and asks an
 * InvoiceLineWash bean for one line per price.
 */
package obvatia.bl.invgen.line.wash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceWashUtilityBean;
import obvatia.bl.invgen.costcenter.CostCenterWashUtilityBean;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * The wash (and sold) lines of one product line on a periodical invoice: its delivery note lines
 * are booked per cost center and price (with the free quantity taken off), and one line is made
 * per price.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashPeriodical extends GenericService {

	/**
	 * Holds the records of the product line now being processed; it is emptied at the start of
	 * every createWASHorSALESInvoiceLines call and read back by both createLines passes.
	 */
	private InvoiceEntitiesWash invEntWash;
	private InvoiceLineWashUtilityBean invoiceLineWashUtilityBean;
	private CostCenterWashUtilityBean costCenterWashUtilityBean;
	private CostCenterInvoiceWashUtilityBean costCenterInvoiceWashUtilityBean;
	private InvoiceLineActivityProcess ilap;

	public InvoiceEntitiesWash getInvEntWash() {
		return invEntWash;
	}

	public void setInvEntWash(InvoiceEntitiesWash invEntWash) {
		this.invEntWash = invEntWash;
	}

	/**
	 * The order of the steps matters: reset, then book the packing note lines, then apply free of
	 * charge, then build the lines; the two createLines passes only read what the earlier steps
	 * left in invEntWash.
	 */
	public void createWASHorSALESInvoiceLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {
		AbstractCustomerInvoiceGenerator<?> custInvGen = AbstractCustomerInvoiceGenerator.getCurrent();
		// Both the wash and the sales accumulations are cleared; otherwise the records of the
		// previous product line would be added to this one's lines.
		invEntWash.resetInvoiceEntitiesWASHFor_PLPC();
		invEntWash.resetInvoiceEntitiesSALESFor_PLPC();
		invoiceLineWashUtilityBean.processPackingNoteLinesForWash(custInvGen, invoiceHeader, plpc, invEntWash);
		invoiceLineWashUtilityBean.processFreeOfCharge(custInvGen, plpc, invoiceHeader, invEntWash);
		// Wash pass: the records are keyed per size and then per price, and sales=false selects
		// discount value 1.
		createLines(invoiceHeader, plpc, invEntWash.getCostCenterReportLinesPerPricePerSize(), invEntWash.getCostCenterInvoiceLinesPerPricePerSize(),
				invEntWash.getInvoicelineActivitiesPerProcBU_PerPricePerSize(), false);
		// Sales pass: the sold maps are keyed only by price, so wrap nests them one level deeper
		// to give them the group-of-price-maps shape that the merge calls expect.
		createLines(invoiceHeader, plpc, wrap(invEntWash.getCostCenterReportLinesSoldPerPrice()),
				wrap(invEntWash.getCostCenterInvoiceLinesSoldPerPrice()), wrap(invEntWash.getInvoicelineActivitiesPerProcBU_SoldPerPrice()), true);
	}

	/** The records per price as the one group of a map of groups. */
	@SuppressWarnings("unchecked")
	private static HashMap wrap(Map recordsPerPrice) {
		// The empty-string key is only a placeholder group. For example, {12.5 -> list} becomes
		// {"" -> {12.5 -> list}}, and merging that gives back {12.5 -> list}.
		HashMap groups = new HashMap();
		groups.put("", recordsPerPrice);
		return groups;
	}

	/** One line per price of the records (merged over their sizes or groups). */
	private void createLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap reportPerGroup, HashMap invoicePerGroup,
			HashMap activitiesPerGroup, boolean sales) throws ServerArchipelException {
		// Merging joins the lists of the same price key across all groups, so one size-independent
		// list exists per price.
		HashMap reportPerPrice = costCenterWashUtilityBean.mergeCostCenterReportLines(reportPerGroup);
		HashMap invoicePerPrice = costCenterInvoiceWashUtilityBean.mergeCostCenterInvoiceLines(invoicePerGroup);
		// When there are no activities an empty map stands in, so the get in the loop returns null
		// and generateLine receives null activities instead of the code throwing.
		HashMap activitiesPerPrice = activitiesPerGroup == null ? new HashMap() : ilap.mergeInvoiceLineActivitiesLines(activitiesPerGroup);
		// The report keys drive the loop; a price that is present only in the invoice or activity
		// maps produces no line.
		for (Object key : reportPerPrice.keySet()) {
			ArrayList report = (ArrayList) reportPerPrice.get(key);
			ArrayList invoice = (ArrayList) invoicePerPrice.get(key);
			// A line needs both the report records and the invoice records for the same key; if
			// either is missing that price is skipped silently.
			if (report == null || invoice == null) {
				continue;
			}
			double price;
			String budget = null;
			String pnReference = "";
			// A key is either a KeyStructure, which carries the price, budget and packing note
			// reference, or a plain Number that is the price alone. With a Number the budget stays
			// null and the reference stays "". A null reference in a KeyStructure is also turned
			// into "".
			if (key instanceof KeyStructure) {
				price = ((KeyStructure) key).getPrice();
				budget = ((KeyStructure) key).getBudget();
				pnReference = ((KeyStructure) key).getPnReference() != null ? ((KeyStructure) key).getPnReference() : "";
			} else {
				// Any key that is neither a KeyStructure nor a Number makes this cast throw a
				// ClassCastException.
				price = ((Number) key).doubleValue();
			}
			// Each price gets its own generateLine call on a bean fetched from Main. The discount
			// is the product line's current value 4 for sales and value 1 for wash.
			Main.getBean(InvoiceLineWash.class).generateLine(invoiceHeader, invEntWash, plpc, sales, report, invoice,
					(ArrayList) activitiesPerPrice.get(key), price, plpc.getCurrentDiscountValue(sales ? 4 : 1), budget, pnReference);
		}
	}
}
