package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * A scheduled process whose work is a procedure of the database's plant process package,
 * called with the plant and the plant process.
 */
public abstract class DatabasePlantProcess extends GenericService {

	private IPDPlantProcess pdPlantProcess;
	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	/** The procedure's name in PACK_PLANTPROCESS. */
	protected abstract String getProcedureName();

	public void run() throws ServerArchipelException {
		pdPlantProcess.runDatabaseProcess(getProcedureName(), plantProcess.getPlant() == null ? null : plantProcess.getPlant().getID(),
				plantProcess.getID());
	}
}
