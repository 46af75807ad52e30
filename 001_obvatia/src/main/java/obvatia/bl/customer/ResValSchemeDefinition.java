package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * One age range of a residual value scheme (in weeks or washes, by the scheme's calculation
 * basis) with the residual value percentage for it: a fixed percentage, or one going linearly from
 * the start to the end percentage over the range.
 */
public class ResValSchemeDefinition extends PersistentObject {

	/** Definition type with a fixed percentage over the whole range. */
	public static final int TYPE_FIXED = 1;
	/** Definition type going linearly from the start to the end percentage. */
	public static final int TYPE_LINEAR = 2;

	private int definitionType;
	private int rangeStart;
	private int rangeEnd;
	private double startPercentage;
	private double endPercentage;
	private double fixedPercentage;

	public int getDefinitionType() {
		return definitionType;
	}

	public void setDefinitionType(int definitionType) {
		this.definitionType = definitionType;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public void setRangeStart(int rangeStart) {
		this.rangeStart = rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public void setRangeEnd(int rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	public double getStartPercentage() {
		return startPercentage;
	}

	public void setStartPercentage(double startPercentage) {
		this.startPercentage = startPercentage;
	}

	public double getEndPercentage() {
		return endPercentage;
	}

	public void setEndPercentage(double endPercentage) {
		this.endPercentage = endPercentage;
	}

	public double getFixedPercentage() {
		return fixedPercentage;
	}

	public void setFixedPercentage(double fixedPercentage) {
		this.fixedPercentage = fixedPercentage;
	}

	/** Whether the age lies in the range (both ends included). */
	public boolean contains(int age) {
		// Both ends are included, so two definitions sharing a boundary both contain it;
		// ResidualValueScheme.getProperDefinition then takes the first in its list.
		return age >= rangeStart && age <= rangeEnd;
	}

	/** The residual value percentage at the age. */
	public double getPercentage(int age) {
		// Any type other than TYPE_LINEAR, unknown values included, gives the fixed percentage. A
		// linear range with end at or before start gives the start percentage, which keeps the
		// division below off a zero or negative width.
		if (definitionType != TYPE_LINEAR || rangeEnd <= rangeStart) {
			return definitionType == TYPE_LINEAR ? startPercentage : fixedPercentage;
		}
		// Range 0 to 10, start 100, end 50, age 4: 100 + (-50) * 4 / 10 = 80. An age outside the
		// range is extrapolated, not clamped.
		return startPercentage + (endPercentage - startPercentage) * (age - rangeStart) / (rangeEnd - rangeStart);
	}
}
