package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type CCAuthService (outside payment gateway, not available here).
 */
public class CCAuthService {

	private String commerceIndicator;
	private String recurring;
	private String run;
	private String transType;

	public String getCommerceIndicator() {
		return commerceIndicator;
	}

	public void setCommerceIndicator(String commerceIndicator) {
		this.commerceIndicator = commerceIndicator;
	}

	public String getRecurring() {
		return recurring;
	}

	public void setRecurring(String recurring) {
		this.recurring = recurring;
	}

	public String getRun() {
		return run;
	}

	public void setRun(String run) {
		this.run = run;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}
}
