package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;

/**
 * A group of report servers (table REPORTSERVERCLUSTER) that dialogs and workstations print
 * their reports on.
 */
public class ReportServerCluster extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String serverUrl;

	public ReportServerCluster() {
	}

	/**
	 * Only the ID is set; code and server URL stay null until their setters are called.
	 */
	public ReportServerCluster(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
