package obvatia.bl.applicationaccess;

/**
 * ProcessExportInvoicesToPDF.
 */
public class ProcessExportInvoicesToPDF implements java.io.Serializable {

	private static final long serialVersionUID = 1L;



	public ProcessExportInvoicesToPDF() {
	}

	// TODO /*?*/Object initialize(PlantProcess p0)   e.g. processExportInvoicesToPDF.initialize(plantProcess); processExportInvoicesToPDF.run(); } finally {

	// TODO /*?*/Object run()   e.g. processExportInvoicesToPDF.run(); } finally { AppServer.endNestedSession();
}
