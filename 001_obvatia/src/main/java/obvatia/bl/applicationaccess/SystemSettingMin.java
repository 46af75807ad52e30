package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * The cached part of a system setting: its value and whether it is the default row
 * (plant left empty) used for plants without their own value.
 */
public class SystemSettingMin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private boolean usedAsDefault;

	public SystemSettingMin() {
	}

	public SystemSettingMin(String value, boolean usedAsDefault) {
		this.value = value;
		this.usedAsDefault = usedAsDefault;
	}

	/**
	 * The cached form of a setting just changed; a setting without value is reported to the log.
	 */
	public SystemSettingMin(org.apache.log4j.Logger log, SystemSetting ss) {
		this(ss.getValue(), ss.isUsedAsDefault());
		if (ss.getValue() == null) {
			log.warn("System setting " + ss.getName() + " has no value");
		}
	}

	/**
	 * The value in the type its text has, as the server's typed getters read it
	 * (getIntSettingValue...): "true"/"false" a Boolean, a whole number an Integer, a decimal
	 * number a Float, a single character a Character, anything else the text itself.
	 */
	public Object getValue() {
		if (value == null) {
			return null;
		}
		// Trimmed only for the type checks; a text or character value is returned untrimmed.
		String v = value.trim();
		if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
			return Boolean.valueOf(v);
		}
		// At most nine digits, so the value always fits an int. "1234567890" is not parsed as a
		// number and comes back as text.
		if (v.matches("-?\\d{1,9}")) {
			return Integer.valueOf(v);
		}
		// Needs digits on both sides of the point: "1.5" becomes a Float, while ".5" and "5." come
		// back as text.
		if (v.matches("-?\\d+\\.\\d+")) {
			return Float.valueOf(v);
		}
		// Reached only when no earlier check matched, so "7" is already an Integer; "Y" becomes a
		// Character.
		if (value.length() == 1) {
			return value.charAt(0);
		}
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isUsedAsDefault() {
		return usedAsDefault;
	}

	public void setUsedAsDefault(boolean usedAsDefault) {
		this.usedAsDefault = usedAsDefault;
	}
}
