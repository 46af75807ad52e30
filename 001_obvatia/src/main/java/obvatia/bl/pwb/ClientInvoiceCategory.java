/*
 * Stores an invoice category as a persistent bean: a code plus a credit squeeze percentage,
 * payment terms, a minimum invoice amount and a business unit. Each is a plain getter and setter
 * pair with no validation or derived value.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: the invoice category of a resident client (what is charged and how).
 */
public class ClientInvoiceCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public ClientInvoiceCategory() {
	}

	public ClientInvoiceCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Stored as a raw double; the class sets no range and does not fix whether it is a fraction or
	 * a whole percentage.
	 */
	private double creditSqueezePerc;
	private obvatia.bl.customer.PaymentTerms paymentTerms;
	/**
	 * Zero until set, like any unset double field.
	 */
	private double minInvoiceAmount;
	private obvatia.bl.plant.BusinessUnit businessUnit;

	public double getCreditSqueezePerc() {
		return creditSqueezePerc;
	}

	public void setCreditSqueezePerc(double creditSqueezePerc) {
		this.creditSqueezePerc = creditSqueezePerc;
	}

	public obvatia.bl.customer.PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(obvatia.bl.customer.PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public obvatia.bl.plant.BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(obvatia.bl.plant.BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
