/*
 * Records one run of a processing job: the dialog, plant, plant process, workstation and mobile
 * device it concerns, its start and end timestamps, and its counts of lines, errors and warnings.
 * Only getters and setters are here, so callers keep any link between those values.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.garment.MobileDevice;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * AbsLogProcessJob.
 */
public class AbsLogProcessJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialog;
	/**
	 * Nothing here checks that the end timestamp follows the start, and both stay null until set.
	 */
	private Timestamp endTimestamp;
	private MobileDevice mobileDevice;
	private Plant plant;
	private PlantProcess plantProcess;
	private Timestamp startTimestamp;
	private Workstation workstation;
	/**
	 * Defaults to false until set.
	 */
	private boolean writeAlsoInFile;
	/**
	 * Counters start at zero and each setter replaces the value, so counting one more line means
	 * reading, adding one and setting.
	 */
	private long noOfErrors;
	private long noOfLines;
	private long noOfWarnings;

	public AbsLogProcessJob() {
	}

	/**
	 * Carries only the id, set through PersistentObject's setID; every other field keeps its
	 * default: null references, false and zero counts.
	 */
	public AbsLogProcessJob(long id) {
		setID(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public boolean isWriteAlsoInFile() {
		return writeAlsoInFile;
	}

	public void setWriteAlsoInFile(boolean writeAlsoInFile) {
		this.writeAlsoInFile = writeAlsoInFile;
	}

	public long getNoOfErrors() {
		return noOfErrors;
	}

	public void setNoOfErrors(long noOfErrors) {
		this.noOfErrors = noOfErrors;
	}

	public long getNoOfLines() {
		return noOfLines;
	}

	public void setNoOfLines(long noOfLines) {
		this.noOfLines = noOfLines;
	}

	public long getNoOfWarnings() {
		return noOfWarnings;
	}

	public void setNoOfWarnings(long noOfWarnings) {
		this.noOfWarnings = noOfWarnings;
	}
}
