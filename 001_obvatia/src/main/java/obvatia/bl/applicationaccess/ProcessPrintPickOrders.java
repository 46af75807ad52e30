package obvatia.bl.applicationaccess;

/**
 * ProcessPrintPickOrders.
 */
public class ProcessPrintPickOrders implements java.io.Serializable {

	private static final long serialVersionUID = 1L;



	public ProcessPrintPickOrders() {
	}

	// TODO /*?*/Object initialize(PlantProcess p0)   e.g. processPrintPickOrders.initialize(plantProcess); processPrintPickOrders.run(); } finally {

	// TODO /*?*/Object run()   e.g. processPrintPickOrders.run(); } finally { AppServer.endNestedSession();
}
