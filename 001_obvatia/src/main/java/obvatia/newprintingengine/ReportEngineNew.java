package obvatia.newprintingengine;

/**
 * ReportEngineNew.
 */
public class ReportEngineNew implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fileNameForExport;
	private ReportInvoiceInfo invoiceInfo;
	private String pdfExportPath;
	private String printerName;

	public ReportEngineNew() {
	}

	public String getFileNameForExport() {
		return fileNameForExport;
	}

	public void setFileNameForExport(String fileNameForExport) {
		this.fileNameForExport = fileNameForExport;
	}

	public ReportInvoiceInfo getInvoiceInfo() {
		return invoiceInfo;
	}

	public void setInvoiceInfo(ReportInvoiceInfo invoiceInfo) {
		this.invoiceInfo = invoiceInfo;
	}

	public String getPdfExportPath() {
		return pdfExportPath;
	}

	public void setPdfExportPath(String pdfExportPath) {
		this.pdfExportPath = pdfExportPath;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	// TODO void setParameter(String p0, String p1)   e.g. ren.setParameter("{?PARAM_ASCENDING}", "true"); ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode); 
}
