/*
 * Keeps one directory server's connection data (host, port, base DN, domain and an SSL flag) as a
 * persistent object with plain getters and setters.
 */
package obvatia.bl.ldap;

import obvatia.bl.PersistentObject;

/**
 * Connection settings of a directory server used for domain logins (table LDAPSETTINGS).
 */
public class LDAPSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String host;
	/**
	 * The port starts at 389, the standard LDAP port, until setPort changes it; setting useSSL
	 * does not change the port.
	 */
	private int port = 389;
	private String baseDN;
	private String domain;
	private boolean useSSL;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}
}
