/*
 * Holds a repair type as a code and two int settings, read and set only through accessors, with
 * identity from PersistentObject. Both ints start at 0 and accept any value.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: repair type.
 */
public class RepairType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * An int code with no meaning given here.
	 */
	private int defaultFor;
	private int defaultTime;

	public RepairType() {
	}

	public RepairType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDefaultFor() {
		return defaultFor;
	}

	public void setDefaultFor(int defaultFor) {
		this.defaultFor = defaultFor;
	}

	public int getDefaultTime() {
		return defaultTime;
	}

	public void setDefaultTime(int defaultTime) {
		this.defaultTime = defaultTime;
	}

}
