package obvatia.dto;

import java.io.Serializable;

/**
 * Session info sent by the Angular web app at login: its session UUID, business unit and workstation.
 */
public class AngularSessionInfoDTO implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	/**
	 * A primitive, so it is 0 until set and 0 cannot be told apart from "not given".
	 */
	private long businessUnitID;
	private long workstationID;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}
}
