package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceHeaderUS.
 */
public class InvoiceHeaderUS extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean taxCity;
	private boolean taxCounty;
	private boolean taxStates;

	public boolean isTaxCity() {
		return taxCity;
	}

	public void setTaxCity(boolean taxCity) {
		this.taxCity = taxCity;
	}

	public boolean isTaxCounty() {
		return taxCounty;
	}

	public void setTaxCounty(boolean taxCounty) {
		this.taxCounty = taxCounty;
	}

	public boolean isTaxStates() {
		return taxStates;
	}

	public void setTaxStates(boolean taxStates) {
		this.taxStates = taxStates;
	}
}
