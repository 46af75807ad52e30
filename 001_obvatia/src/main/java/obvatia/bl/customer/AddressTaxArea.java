/*
 * Stores a tax area id as text together with an int confidence indicator; the setters store any
 * value, with no range or format check.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Address tax area.
 */
public class AddressTaxArea extends PersistentObject {

	private int confidenceIndicator;
	private String taxAreaID;

	public AddressTaxArea() {
	}

	public AddressTaxArea(long id) {
		super(id);
	}

	public int getConfidenceIndicator() {
		return confidenceIndicator;
	}

	public String getTaxAreaID() {
		return taxAreaID;
	}

	public void setConfidenceIndicator(int confidenceIndicator) {
		this.confidenceIndicator = confidenceIndicator;
	}

	public void setTaxAreaID(String taxAreaID) {
		this.taxAreaID = taxAreaID;
	}
}
