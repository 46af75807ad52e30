/*
 * Holds one addition to an invoice line: a quantity, a sequence number, the wearer employment
 * concerned, and the week and year, all stored as given with no checks or derived values.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmployment;

/**
 * Business object InvoiceLineAddition.
 */
public class InvoiceLineAddition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceLineAddition() {
	}

	/** The row of the id (as the invoice line delegate loads it). */
	public InvoiceLineAddition(long id) {
		setID(id);
	}

	/**
	 * A double, so part quantities are kept; sequenceNumber is not assigned here and stays 0 until
	 * a caller sets it.
	 */
	private double quantity;
	private int sequenceNumber;
	private WearerEmployment wearerEmployment;
	private int week;
	private int year;

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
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
}
