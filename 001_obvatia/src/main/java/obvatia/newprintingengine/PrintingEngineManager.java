package obvatia.newprintingengine;

/**
 * PrintingEngineManager.
 */
public class PrintingEngineManager implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String reportServerName;
	private int reportServerRMIport;

	private /*?*/Object instance;

	public PrintingEngineManager() {
	}

	public /*?*/Object getInstance() {
		return instance;
	}

	public void setInstance(/*?*/Object instance) {
		this.instance = instance;
	}

	// TODO /*?*/Object connectReportServer()   e.g. printingEngineMgr.connectReportServer(); } catch (Exception e) { throw new ServerArchipelException("Failed to connect to report server: " + e.getMessa

	public String getReportServerName() {
		return reportServerName;
	}

	public void setReportServerName(String reportServerName) {
		this.reportServerName = reportServerName;
	}

	public int getReportServerRMIport() {
		return reportServerRMIport;
	}

	public void setReportServerRMIport(int reportServerRMIport) {
		this.reportServerRMIport = reportServerRMIport;
	}
}
