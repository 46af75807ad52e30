/*
 * Declares a PersistentObject subclass that adds one integer, the appendix type, stored and read
 * through a plain getter and setter.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceAppendix.
 */
public class InvoiceAppendix extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int invoiceAppendixType;

	public int getInvoiceAppendixType() {
		return invoiceAppendixType;
	}

	public void setInvoiceAppendixType(int invoiceAppendixType) {
		this.invoiceAppendixType = invoiceAppendixType;
	}
}
