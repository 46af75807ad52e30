package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type TokenCreateService (outside payment gateway, not available here).
 */
public class TokenCreateService {

	private String run;
	private String type;

	public String getRun() {
		return run;
	}

	public void setRun(String run) {
		this.run = run;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
