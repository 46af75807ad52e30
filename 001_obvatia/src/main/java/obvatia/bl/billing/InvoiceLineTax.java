/*
 * Persistent record of one tax on an invoice line: the tax amount and the percentage it was taken
 * at. The id constructor hands the id to the superclass constructor instead of calling setID.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceLineTax.
 */
public class InvoiceLineTax extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceLineTax() {
	}

	public InvoiceLineTax(long id) {
		super(id);
	}

	private double amount;
	private double percentage;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
