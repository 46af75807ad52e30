/*
 * Holds one tax line of a packing note as plain fields: the note it belongs to by numeric id, the
 * tax group's code and description, the percentage and the amount. PersistentObject keeps the
 * object's own id.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Business object: packing note tax.
 */
public class PackingNoteTax extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Refers to the packing note only by its id, not by an object, and stays 0 until set.
	 */
	private long packingnoteID;
	/**
	 * Stored as given; nothing in this class derives the amount from taxPercentage or checks that
	 * the two agree.
	 */
	private double amount;
	private String taxGroupCode;
	private String taxGroupDescription;
	private double taxPercentage;

	public PackingNoteTax() {
	}

	public PackingNoteTax(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	public String getTaxGroupDescription() {
		return taxGroupDescription;
	}

	public void setTaxGroupDescription(String taxGroupDescription) {
		this.taxGroupDescription = taxGroupDescription;
	}

	public double getTaxPercentage() {
		return taxPercentage;
	}

	public void setTaxPercentage(double taxPercentage) {
		this.taxPercentage = taxPercentage;
	}

	public long getPackingnoteID() {
		return packingnoteID;
	}

	public void setPackingnoteID(long packingnoteID) {
		this.packingnoteID = packingnoteID;
	}

}
