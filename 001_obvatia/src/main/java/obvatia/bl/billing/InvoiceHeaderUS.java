/*
 * Stores the tax location of a US invoice header as three references, city and county both of type
 * CityCounty plus a States value, each with a plain getter and setter.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceHeaderUS.
 */
public class InvoiceHeaderUS extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** The city, county and state whose taxes the invoice carries. */
	private CityCounty taxCity;
	/**
	 * Which level a CityCounty holds is known only from the field it sits in.
	 */
	private CityCounty taxCounty;
	private States taxStates;

	public CityCounty getTaxCity() {
		return taxCity;
	}

	public void setTaxCity(CityCounty taxCity) {
		this.taxCity = taxCity;
	}

	public CityCounty getTaxCounty() {
		return taxCounty;
	}

	public void setTaxCounty(CityCounty taxCounty) {
		this.taxCounty = taxCounty;
	}

	public States getTaxStates() {
		return taxStates;
	}

	public void setTaxStates(States taxStates) {
		this.taxStates = taxStates;
	}
}
