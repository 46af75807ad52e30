package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type ClientMetadata (outside payment gateway, not available here).
 */
public class ClientMetadata {

	private String applicationName;
	private String applicationVersion;

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
}
