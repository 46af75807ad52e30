/*
 * Holds the total tax of an invoice line's extra info as a boxed Double, which is null until set
 * rather than 0.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceLineExtraInfo.
 */
public class InvoiceLineExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceLineExtraInfo() {
	}

	public InvoiceLineExtraInfo(long id) {
		setID(id);
	}

	private Double totalTax;

	public Double getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(Double totalTax) {
		this.totalTax = totalTax;
	}
}
