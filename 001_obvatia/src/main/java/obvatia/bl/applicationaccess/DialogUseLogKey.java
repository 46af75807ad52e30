/*
 * An immutable key of four IDs that names an open dialog use; equality and hash cover all four, so
 * keys built from the same user, plant, workstation and dialog find each other in a map.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.util.Objects;

/**
 * User, plant, workstation and dialog of an open dialog use.
 */
public class DialogUseLogKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long sysUserID;
	private final long plantID;
	private final long workstationID;
	private final long dialogID;

	public DialogUseLogKey(long sysUserID, long plantID, long workstationID, long dialogID) {
		this.sysUserID = sysUserID;
		this.plantID = plantID;
		this.workstationID = workstationID;
		this.dialogID = dialogID;
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public long getPlantID() {
		return plantID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public long getDialogID() {
		return dialogID;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DialogUseLogKey)) {
			return false;
		}
		DialogUseLogKey k = (DialogUseLogKey) o;
		// All four IDs must match, and a -1 placeholder matches only another -1 in the same
		// position.
		return k.sysUserID == sysUserID && k.plantID == plantID && k.workstationID == workstationID && k.dialogID == dialogID;
	}

	@Override
	public int hashCode() {
		return Objects.hash(sysUserID, plantID, workstationID, dialogID);
	}

	@Override
	public String toString() {
		// This text is also what DialogUseLog.toString returns, for example "user 5, plant -1,
		// workstation 3, dialog 7".
		return "user " + sysUserID + ", plant " + plantID + ", workstation " + workstationID + ", dialog " + dialogID;
	}
}
