// Stand-in for the client library of the report/print server: the description of one report
// run (report file, parameters, printer, export target) that the server renders.
package obvatia.newprintingengine;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A report to render: the report file and its parameters, where to print or export it.
 */
public class ReportEngineNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String reportName;
	private final Map<String, String> parameters = new LinkedHashMap<>();
	private String printerName;
	private String pdfExportPath;
	private String fileNameForExport;
	private ReportInvoiceInfo invoiceInfo;

	public ReportEngineNew(String reportName) {
		this.reportName = reportName;
	}

	public String getReportName() {
		return reportName;
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPdfExportPath() {
		return pdfExportPath;
	}

	public void setPdfExportPath(String pdfExportPath) {
		this.pdfExportPath = pdfExportPath;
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
}
