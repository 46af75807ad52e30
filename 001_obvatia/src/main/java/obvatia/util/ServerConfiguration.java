/*
 * Immutable pair of an application server's host and port, set once in the constructor and read
 * through getters or as host:port text.
 */
package obvatia.util;

import java.io.Serializable;

/**
 * The naming host and port of one application server.
 */
public class ServerConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String host;
	private final int port;

	public ServerConfiguration(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		// For host srv and port 1099 this gives srv:1099.
		return host + ":" + port;
	}
}
