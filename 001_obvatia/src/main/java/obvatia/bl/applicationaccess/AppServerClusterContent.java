package obvatia.bl.applicationaccess;

/**
 * An application server as member of a cluster (table APPSERVERCLUSTERCONTENT), with its
 * status in the cluster.
 */
public class AppServerClusterContent extends ApplicationServer {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's own fields come from ApplicationServer; this class adds only the cluster and
	 * the server's status in it.
	 */
	private AppServerCluster appServerCluster;
	private int actualStatus;

	public AppServerClusterContent() {
	}

	public AppServerClusterContent(long id) {
		super(id);
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public int getActualStatus() {
		return actualStatus;
	}

	public void setActualStatus(int actualStatus) {
		this.actualStatus = actualStatus;
	}
}
