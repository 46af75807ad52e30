package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class RepairType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private String code;
	private Object defaultFor;
	private Object defaultTime;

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

	public Object getDefaultFor() {
		return defaultFor;
	}

	public void setDefaultFor(Object defaultFor) {
		this.defaultFor = defaultFor;
	}

	public Object getDefaultTime() {
		return defaultTime;
	}

	public void setDefaultTime(Object defaultTime) {
		this.defaultTime = defaultTime;
	}

}
