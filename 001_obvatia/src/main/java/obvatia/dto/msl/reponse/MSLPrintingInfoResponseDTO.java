package obvatia.dto.msl.reponse;

import obvatia.dto.DTOMobileResponse;

/**
 * Printer and report server of a department's task, for the mobile stock app.
 */
public class MSLPrintingInfoResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are null until set, so a response built without them carries no printer or report
	 * server.
	 */
	private String printerName;
	private String reportServer;

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getReportServer() {
		return reportServer;
	}

	public void setReportServer(String reportServer) {
		this.reportServer = reportServer;
	}
}
