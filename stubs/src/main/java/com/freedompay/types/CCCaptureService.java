package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type CCCaptureService (outside payment gateway, not available here).
 */
public class CCCaptureService {

	private String run;

	public String getRun() {
		return run;
	}

	public void setRun(String run) {
		this.run = run;
	}
}
