package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.loadbalancer.IApplicationServer;

/**
 * An application server registered in the database (table APPLICATIONSERVER): host name,
 * RMI port and the hardware key its licence is bound to.
 */
public class ApplicationServer extends PersistentObject implements IApplicationServer {

	private static final long serialVersionUID = 1L;

	private String serverKey;
	private String serverName;
	/**
	 * An int, so it reads 0 when never set; no port range is checked here.
	 */
	private int serverPort;

	public ApplicationServer() {
	}

	/**
	 * Sets only the ID; key and name stay null and the port 0 until set.
	 */
	public ApplicationServer(long id) {
		setID(id);
	}

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
