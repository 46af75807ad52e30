package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

/**
 * A scheduled process of one plant process: initialized with it, then run for its plant.
 */
public abstract class DatabasePlantProcess extends GenericService {

	private PlantProcess plantProcess;

	/**
	 * Does the same as setPlantProcess.
	 */
	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	/**
	 * Needs initialize or setPlantProcess first; with no plant process this throws
	 * NullPointerException.
	 */
	protected Plant getPlant() {
		return plantProcess.getPlant();
	}

	/** Does the process's work for the plant of its plant process. */
	public abstract void run() throws ServerArchipelException;
}
