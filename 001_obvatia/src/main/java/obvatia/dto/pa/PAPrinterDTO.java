/*
 * Carries one workstation's print target and a tracking switch as a serializable bean. The three
 * strings start as null until their setters run, and no setter checks or trims its input.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Printing and processing settings of a packing workstation.
 */
public class PAPrinterDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workstationCode;
	private String printerName;
	private String reportServer;
	/**
	 * A workstation that never calls the setter reads as not tracking containers, since a boolean
	 * field starts false.
	 */
	private boolean containerTracking;

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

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

	public boolean isContainerTracking() {
		return containerTracking;
	}

	public void setContainerTracking(boolean containerTracking) {
		this.containerTracking = containerTracking;
	}
}
