package obvatia.bl.applicationaccess;

/**
 * ProcessCleanUpHistInvData.
 */
public class ProcessCleanUpHistInvData implements java.io.Serializable {

	private static final long serialVersionUID = 1L;



	public ProcessCleanUpHistInvData() {
	}

	// TODO /*?*/Object initialize(PlantProcess p0)   e.g. processCleanUpHistInvData.initialize(plantProcess); processCleanUpHistInvData.run(); 

	// TODO void run()   e.g. processCleanUpHistInvData.run();  
}
