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

	public String getValue() {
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
