/*
 * Records one use of a dialog: the plant, workstation and dialog it concerns, the open and close
 * times and a logged date. toDialogUseLogKey reduces the record to the four IDs that identify an
 * open use. toString prints that key, so two logs for the same user, plant, workstation and dialog
 * print alike.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One use of a dialog (table DIALOGUSELOG): who had which dialog open at which workstation
 * and plant, from when until when.
 */
public class DialogUseLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Workstation workstation;
	private Dialogs dialog;
	private Timestamp openTimestamp;
	private Timestamp closeTimestamp;
	private Date loggedDate;

	public DialogUseLog() {
	}

	public DialogUseLog(Plant plant, Workstation workstation, Dialogs dialog) {
		this.plant = plant;
		this.workstation = workstation;
		this.dialog = dialog;
	}

	/** The key of the server's list of open uses: user, plant, workstation and dialog. */
	public DialogUseLogKey toDialogUseLogKey() {
		// A missing plant, workstation or dialog becomes -1 in the key; for example, a log with
		// only a dialog of ID 7 yields plant -1, workstation -1 and dialog 7. The user ID comes
		// from the inherited getSystemUserID.
		return new DialogUseLogKey(getSystemUserID(), plant == null ? -1 : plant.getID(), workstation == null ? -1 : workstation.getID(),
				dialog == null ? -1 : dialog.getID());
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Timestamp getOpenTimestamp() {
		return openTimestamp;
	}

	public void setOpenTimestamp(Timestamp openTimestamp) {
		this.openTimestamp = openTimestamp;
	}

	public Timestamp getCloseTimestamp() {
		return closeTimestamp;
	}

	public void setCloseTimestamp(Timestamp closeTimestamp) {
		this.closeTimestamp = closeTimestamp;
	}

	public Date getLoggedDate() {
		return loggedDate;
	}

	public void setLoggedDate(Date loggedDate) {
		this.loggedDate = loggedDate;
	}

	@Override
	public String toString() {
		return toDialogUseLogKey().toString();
	}
}
