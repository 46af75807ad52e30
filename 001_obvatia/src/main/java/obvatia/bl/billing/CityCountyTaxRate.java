/*
 * Stores one rate entry: a tax type, the date it starts and the rate value.
 * CityCounty.getActiveTaxRateValue chooses among such entries by type and start date.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object CityCountyTaxRate.
 */
public class CityCountyTaxRate extends PersistentObject {

	private static final long serialVersionUID = 1L;
	private int taxType;
	/**
	 * A null start date makes the entry match any date, but any matching dated entry takes its
	 * place.
	 */
	private java.sql.Date startDate;
	private double taxRate;

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}
}
