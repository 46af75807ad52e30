package obvatia.bl.applicationaccess;

/**
 * ProcessEmailPOD.
 */
public class ProcessEmailPOD implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private PlantProcess plantProcess;

	public ProcessEmailPOD() {
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	// TODO /*?*/Object runScheduledProcess()   e.g. processEmailPOD.runScheduledProcess(); } finally { AppServer.endNestedSession();
}
