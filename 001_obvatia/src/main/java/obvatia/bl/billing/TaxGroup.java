/*
 * A persistent tax group with a code, a country, two turnover groups and a rate that can be
 * scheduled to change. The current rate and a new rate are stored side by side with the new rate's
 * start timestamp, and getActiveTaxRate chooses between them for a given date, so callers need not
 * compare dates themselves.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Country;

/**
 * Business object TaxGroup.
 */
public class TaxGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public TaxGroup() {
	}

	public TaxGroup(long id) {
		setID(id);
	}

	private String code;
	private Country country;
	private TurnoverGroup notAllocatableTurnoverGroup;
	private TurnoverGroup turnoverGroup;
	private double taxRate;
	/**
	 * Only read by getActiveTaxRate, and only once newTaxRateStartDate is set; it stays 0.0 until
	 * set.
	 */
	private double newTaxRate;
	private Timestamp newTaxRateStartDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public TurnoverGroup getNotAllocatableTurnoverGroup() {
		return notAllocatableTurnoverGroup;
	}

	public void setNotAllocatableTurnoverGroup(TurnoverGroup notAllocatableTurnoverGroup) {
		this.notAllocatableTurnoverGroup = notAllocatableTurnoverGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public double getNewTaxRate() {
		return newTaxRate;
	}

	public void setNewTaxRate(double newTaxRate) {
		this.newTaxRate = newTaxRate;
	}

	public Timestamp getNewTaxRateStartDate() {
		return newTaxRateStartDate;
	}

	public void setNewTaxRateStartDate(Timestamp newTaxRateStartDate) {
		this.newTaxRateStartDate = newTaxRateStartDate;
	}

	/** The tax rate in force on the date: the new rate from its start date on, the current one before. */
	public double getActiveTaxRate(java.util.Date date) {
		// The new rate applies from its start on: with start S and a date equal to S, before() is
		// false, so newTaxRate is returned, while one millisecond before S gives taxRate. A null
		// start or a null date also gives taxRate.
		if (getNewTaxRateStartDate() != null && date != null && !date.before(getNewTaxRateStartDate())) {
			return getNewTaxRate();
		}
		return getTaxRate();
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
