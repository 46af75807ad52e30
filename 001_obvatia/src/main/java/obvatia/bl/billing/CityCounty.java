/*
 * Holds a named entry with a state, a turnover group, a type flag and a list of dated tax rates.
 * getActiveTaxRateValue searches that list for the rate of one tax type that is in force on a
 * given date.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.util.ArrayList;

/**
 * Business object CityCounty.
 */
public class CityCounty extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CityCounty() {
	}

	public CityCounty(long id) {
		setID(id);
	}

	/**
	 * Raw list; getActiveTaxRateValue casts each element to CityCountyTaxRate, so any other
	 * element type throws ClassCastException there.
	 */
	private ArrayList allTaxRates;
	private String name;
	private States states;
	private String taxAuthorityCode;
	private TurnoverGroup turnoverGroup;
	private int type;
	private boolean active;

	public ArrayList getAllTaxRates() {
		return allTaxRates;
	}

	public void setAllTaxRates(ArrayList allTaxRates) {
		this.allTaxRates = allTaxRates;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public States getStates() {
		return states;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public String getTaxAuthorityCode() {
		return taxAuthorityCode;
	}

	public void setTaxAuthorityCode(String taxAuthorityCode) {
		this.taxAuthorityCode = taxAuthorityCode;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** The rate of the tax type in force on the date (the one with the latest start date up to it), 0 when none. */
	public double getActiveTaxRateValue(int taxType, java.util.Date date) {
		// Best match so far. It stays null until a rate of the right type that starts on or before
		// the date is found.
		CityCountyTaxRate active = null;
		// With no list loaded the loop is skipped and the method returns 0.
		if (allTaxRates != null) {
			for (Object o : allTaxRates) {
				CityCountyTaxRate r = (CityCountyTaxRate) o;
				// A rate qualifies when its type matches and it has no start date or starts on or
				// before the date. It replaces the current pick when there is none yet, when the
				// pick has no start date, or when this rate starts later. Example: for rates
				// starting Jan 1 at 0.05 and Jun 1 at 0.06 with the date Mar 1, Jun 1 is after the
				// date, so 0.05 is kept. If a dated rate is checked, the date must not be null.
				if (r.getTaxType() == taxType && (r.getStartDate() == null || !r.getStartDate().after(date))
						&& (active == null || active.getStartDate() == null || r.getStartDate() != null && r.getStartDate().after(active.getStartDate()))) {
					active = r;
				}
			}
		}
		// 0 is returned both when nothing matches and when the matching rate is itself 0.
		return active == null ? 0 : active.getTaxRate();
	}
}
