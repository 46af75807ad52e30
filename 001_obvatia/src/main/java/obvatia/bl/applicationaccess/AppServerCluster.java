package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;

/**
 * A cluster of application servers (table APPSERVERCLUSTER); its master schedules the plant
 * processes of the cluster.
 */
public class AppServerCluster extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * The server holding the master role. ApplicationAccessMgr.tryToBecomeMaster lets a server
	 * take it when there is none or the master is stale.
	 */
	private ApplicationServer masterApplicationServer;

	public AppServerCluster() {
	}

	public AppServerCluster(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ApplicationServer getMasterApplicationServer() {
		return masterApplicationServer;
	}

	public void setMasterApplicationServer(ApplicationServer masterApplicationServer) {
		this.masterApplicationServer = masterApplicationServer;
	}
}
