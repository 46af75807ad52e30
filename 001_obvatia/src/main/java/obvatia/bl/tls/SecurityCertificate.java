package obvatia.bl.tls;

import obvatia.bl.PersistentObject;

/**
 * A certificate the server trusts for its outgoing TLS connections (table SECURITYCERTIFICATE).
 */
public class SecurityCertificate extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String alias;
	/**
	 * The getter and setter hand over the array itself, not a copy, so changes to it show through.
	 */
	private byte[] certificate;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}
}
