package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * What a new process job log is about: the dialog (by code) or process that runs, its plant
 * and workstation.
 */
public class ContextAbsLogProcessJobCreation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String dialogCode;
	/**
	 * -1 means no plant and no plant process until they are set.
	 */
	private long plantID = -1;
	private long plantProcessID = -1;
	/** 0: the workstation of the session; -1: none. */
	private long workstationID;

	/**
	 * Only the dialog code is fixed at creation. Plant, process and workstation are set afterwards
	 * or keep their defaults, the workstation 0 for the session's one.
	 */
	public ContextAbsLogProcessJobCreation(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getPlantProcessID() {
		return plantProcessID;
	}

	public void setPlantProcessID(long plantProcessID) {
		this.plantProcessID = plantProcessID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}
}
