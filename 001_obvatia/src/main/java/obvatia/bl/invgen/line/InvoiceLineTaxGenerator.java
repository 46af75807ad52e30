package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineTax;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.util.ABSNumberUtils;

/**
 * The taxes of single invoice lines (module INVOICELINETAX, and the US state, county and city
 * taxes): InvoiceLineTax records with the rate and the tax amount of the line.
 */
@Service
@Scope("prototype")
public class InvoiceLineTaxGenerator extends GenericService {

	/** One tax of the line at the rate (a fraction, e.g. 0.21), rounded to the decimals. */
	public void createEUTaxes(double factor, int decimals, InvoiceLine invoiceLine) {
		// A line that is not extended, or that has no tax group, gets no tax record.
		if (!invoiceLine.isExtend() || invoiceLine.getTaxGroup() == null) {
			return;
		}
		// The rate is stored as a percentage. For example, factor 0.21 on an amount of 100.00
		// gives 21 % and a tax of 21.00.
		addTax(invoiceLine, factor * 100, ABSNumberUtils.round(invoiceLine.getAmount() * factor, decimals));
	}

	/**
	 * The state (unless the line's tax group is suppressed in the state), county and city taxes of
	 * the line, at the customer's rates of the line type's tax type on the invoice date.
	 */
	public void createUSTaxes(InvoiceHeader invoiceHeader, double[] amount, double[] amountForState, List<TaxGroup> suppressPerTaxGroup,
			InvoiceLine invoiceLine) {
		if (!invoiceLine.isExtend() || invoiceLine.getTaxGroup() == null || invoiceLine.getInvoiceLineType() == null) {
			return;
		}
		Customer customer = invoiceHeader.getCustomer();
		int taxType = invoiceLine.getInvoiceLineType().getTaxType();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// A null suppress list suppresses nothing. County and city taxes apply even when the state
		// tax is suppressed.
		if (customer.getStates() != null && (suppressPerTaxGroup == null || !suppressPerTaxGroup.contains(invoiceLine.getTaxGroup()))) {
			addUSTax(invoiceLine, customer.getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()), decimals);
		}
		if (customer.getCountyTaxAuthority() != null) {
			addUSTax(invoiceLine, customer.getCountyTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()), decimals);
		}
		if (customer.getCityTaxAuthority() != null) {
			addUSTax(invoiceLine, customer.getCityTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()), decimals);
		}
	}

	private void addUSTax(InvoiceLine invoiceLine, double percentage, int decimals) {
		// A zero rate adds no record. Each tax is rounded on its own; for example, 6.25 % of 80.00
		// gives 5.00.
		if (percentage != 0) {
			addTax(invoiceLine, percentage, ABSNumberUtils.round(invoiceLine.getAmount() * percentage / 100, decimals));
		}
	}

	@SuppressWarnings("unchecked")
	private void addTax(InvoiceLine invoiceLine, double percentage, double taxAmount) {
		InvoiceLineTax tax = new InvoiceLineTax();
		tax.setPercentage(percentage);
		tax.setAmount(taxAmount);
		// The tax list is created when the first tax is added.
		if (invoiceLine.getInvoiceLineTaxes() == null) {
			invoiceLine.setInvoiceLineTaxes(new ArrayList());
		}
		invoiceLine.getInvoiceLineTaxes().add(tax);
		// The line's tax total accumulates over every call, so taxes added twice are counted
		// twice.
		invoiceLine.setTotalTaxInvoiceLineExtraInfo(invoiceLine.getTotalTaxInvoiceLineExtraInfo() + taxAmount);
	}
}
