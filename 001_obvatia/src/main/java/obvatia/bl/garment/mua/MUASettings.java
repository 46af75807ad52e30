/*
 * One named setting: a name and its value, both held as strings and null until set. Turning the
 * value into any other type is left to the code that reads it.
 */
package obvatia.bl.garment.mua;

import obvatia.bl.PersistentObject;

/**
 * MUASettings business object.
 */
public class MUASettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String settingName;
	private String settingValue;

	public MUASettings() {
	}

	public MUASettings(long id) {
		super(id);
	}

	public String getSettingName() {
		return settingName;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}

	public String getSettingValue() {
		return settingValue;
	}

	public void setSettingValue(String settingValue) {
		this.settingValue = settingValue;
	}

}
