package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * One system setting of a plant (table SYSTEMSETTING): a named value, with a maximum for
 * settings used as counters.
 */
public class SystemSetting extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private String name;
	private String value;
	/**
	 * Long.MAX_VALUE unless set, so a counter setting has no limit by default.
	 */
	private long maxValue = Long.MAX_VALUE;
	private boolean usedAsDefault;

	public SystemSetting() {
	}

	public SystemSetting(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public boolean isUsedAsDefault() {
		return usedAsDefault;
	}

	public void setUsedAsDefault(boolean usedAsDefault) {
		this.usedAsDefault = usedAsDefault;
	}

	/**
	 * The part of the setting the server keeps in its cache.
	 */
	public SystemSettingMin toMin() {
		// Plant, name and maximum are dropped; the cache keeps only the value and the default
		// flag.
		return new SystemSettingMin(value, usedAsDefault);
	}
}
