package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.util.ABSDateUtils;

/**
 * A residual value scheme: how much of the replacement price a garment is still worth, by its age
 * in weeks in circulation or in washes (the calculation basis), through its definitions per age
 * range.
 */
public class ResidualValueScheme extends PersistentObject {

	/** Calculation basis: the age is the number of weeks in circulation. */
	public static final int BASIS_WEEKS = 1;

	private int calculationBasis;
	private int calculationWeeks;
	private String code;
	private int replacementPriceType;
	/**
	 * Starts as an empty list, so a new scheme finds no definition instead of failing. Setting
	 * null makes getProperDefinition throw a NullPointerException.
	 */
	private List<ResValSchemeDefinition> allDefinitions = new ArrayList<>();

	public ResidualValueScheme() {
	}

	public ResidualValueScheme(long id) {
		super(id);
	}

	public int getCalculationBasis() {
		return calculationBasis;
	}

	public void setCalculationBasis(int calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	public int getCalculationWeeks() {
		return calculationWeeks;
	}

	public void setCalculationWeeks(int calculationWeeks) {
		this.calculationWeeks = calculationWeeks;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getReplacementPriceType() {
		return replacementPriceType;
	}

	public void setReplacementPriceType(int replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}

	public List<ResValSchemeDefinition> getAllDefinitions() {
		return allDefinitions;
	}

	public void setAllDefinitions(List<ResValSchemeDefinition> allDefinitions) {
		this.allDefinitions = allDefinitions;
	}

	/** The definition whose range holds the age, or null when none does. */
	public ResValSchemeDefinition getProperDefinition(int age) {
		// The first match wins, so the list order decides between overlapping ranges or a shared
		// boundary.
		for (ResValSchemeDefinition def : allDefinitions) {
			if (def.contains(age)) {
				return def;
			}
		}
		return null;
	}

	/**
	 * The age of a garment and its residual value percentage at the reference date, as a list of
	 * two: index 0 the age (Integer, weeks or washes by the calculation basis), index 1 the
	 * percentage (Double, 0 when no definition covers the age). The age in weeks counts the days
	 * in circulation before the last issue plus those since then.
	 */
	public ArrayList determineResidualValue(Date referenceDate, long daysInCircPrevIssue, Date lastIssueDate, int washesTotal) {
		int age;
		// Any basis other than BASIS_WEEKS, unknown values included, takes the age in washes.
		if (calculationBasis == BASIS_WEEKS) {
			// With no last issue date, only the days before it count.
			long days = daysInCircPrevIssue + (lastIssueDate == null ? 0 : ABSDateUtils.getDaysBetween(lastIssueDate, referenceDate));
			// 7.0 keeps the division in floating point, so a started week counts whole: 10 days
			// before plus 5 since gives 15, then ceil(15 / 7.0) = 3, where 15 / 7 would give 2.
			// Zero days gives age 0.
			age = (int) Math.ceil(days / 7.0);
		} else {
			age = washesTotal;
		}
		ResValSchemeDefinition def = getProperDefinition(age);
		// A raw list, so callers read the two entries by index and cast them.
		ArrayList result = new ArrayList(2);
		result.add(Integer.valueOf(age));
		// A missing definition gives 0, the same as a definition whose percentage is 0.
		result.add(Double.valueOf(def == null ? 0 : def.getPercentage(age)));
		return result;
	}
}
