/*
 * Attaches a standard quantity and a year and week to one invoice line. It is a plain holder with
 * no logic.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object CostReportExtraInfo.
 */
public class CostReportExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CostReportExtraInfo() {
	}

	public CostReportExtraInfo(long id) {
		setID(id);
	}

	/**
	 * Long wrapper, so null is allowed and differs from a quantity of 0.
	 */
	private Long standardQuantity;
	private int week;
	private int year;
	/**
	 * Typed as InvoiceLineProduct, not as a general invoice line type.
	 */
	private InvoiceLineProduct invoiceLine;

	public Long getStandardQuantity() {
		return standardQuantity;
	}

	public void setStandardQuantity(Long standardQuantity) {
		this.standardQuantity = standardQuantity;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public InvoiceLineProduct getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
		this.invoiceLine = invoiceLine;
	}
}
