package obvatia.bl.applicationaccess;

/**
 * ProcessExportToItella.
 */
public class ProcessExportToItella implements java.io.Serializable {

	private static final long serialVersionUID = 1L;



	public ProcessExportToItella() {
	}

	// TODO /*?*/Object initialize(PlantProcess p0)   e.g. processExportToItella.initialize(plantProcess); processExportToItella.run(); break;

	// TODO /*?*/Object run()   e.g. processExportToItella.run(); break; 
}
