package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Res val scheme definition.
 */
public class ResValSchemeDefinition extends PersistentObject {

	private int definitionType;
	private double endPercentage;
	private double fixedPercentage;
	private java.sql.Date rangeEnd;
	private java.sql.Date rangeStart;
	private double startPercentage;

	public int getDefinitionType() {
		return definitionType;
	}

	public double getEndPercentage() {
		return endPercentage;
	}

	public double getFixedPercentage() {
		return fixedPercentage;
	}

	public java.sql.Date getRangeEnd() {
		return rangeEnd;
	}

	public java.sql.Date getRangeStart() {
		return rangeStart;
	}

	public double getStartPercentage() {
		return startPercentage;
	}
}
