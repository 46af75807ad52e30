/*
 * A describable state record with a code, a turnover group, a split-tax flag and a list of
 * CityCountyTaxRate entries. getActiveTaxRateValue picks from that list the rate of one tax type
 * that is in force on a given date.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import java.sql.Date;

/**
 * Business object States.
 */
public class States extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public States() {
	}

	public States(long id) {
		setID(id);
	}

	private String code;
	private TurnoverGroup turnoverGroup;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	private boolean splitTaxOnInvoice;

	public boolean isSplitTaxOnInvoice() {
		return splitTaxOnInvoice;
	}

	public void setSplitTaxOnInvoice(boolean splitTaxOnInvoice) {
		this.splitTaxOnInvoice = splitTaxOnInvoice;
	}

	/**
	 * This list may be null, which getActiveTaxRateValue treats the same as empty.
	 */
	private java.util.List<CityCountyTaxRate> allTaxRates;

	public java.util.List<CityCountyTaxRate> getAllTaxRates() {
		return allTaxRates;
	}

	public void setAllTaxRates(java.util.List<CityCountyTaxRate> allTaxRates) {
		this.allTaxRates = allTaxRates;
	}

	/** The state's rate of the tax type in force on the date (the one with the latest start date up to it), 0 when none. */
	public double getActiveTaxRateValue(int taxType, java.util.Date date) {
		CityCountyTaxRate active = null;
		if (allTaxRates != null) {
			for (CityCountyTaxRate r : allTaxRates) {
				// A rate qualifies when its type matches and it has started: its start date is
				// null or not after the date. A qualifying rate replaces the current pick when
				// there is none yet, when the pick has a null start, or when it starts later than
				// the pick. For example, with rates starting at A and then B and a date between
				// them, only A qualifies; on or after B, B replaces A. The date must not be null
				// when a matching rate has a start date, since after(null) throws.
				if (r.getTaxType() == taxType && (r.getStartDate() == null || !r.getStartDate().after(date))
						&& (active == null || active.getStartDate() == null || r.getStartDate() != null && r.getStartDate().after(active.getStartDate()))) {
					active = r;
				}
			}
		}
		// Returns 0 when the list is null or empty, or when no rate of the type has started by the
		// date.
		return active == null ? 0 : active.getTaxRate();
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
