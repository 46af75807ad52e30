/*
 * Holds, for one workstation, the number and time of its last count through plain getters and
 * setters with no checks, so a new instance starts at 0, 0 and a null timestamp.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
/**
 * CountInfo.
 */
public class CountInfo {

	private long workstationID;
	private long lastCountNumber;
	private Timestamp lastCountTimestamp;

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public long getLastCountNumber() {
		return lastCountNumber;
	}

	public void setLastCountNumber(long lastCountNumber) {
		this.lastCountNumber = lastCountNumber;
	}

	public Timestamp getLastCountTimestamp() {
		return lastCountTimestamp;
	}

	public void setLastCountTimestamp(Timestamp lastCountTimestamp) {
		this.lastCountTimestamp = lastCountTimestamp;
	}
}
