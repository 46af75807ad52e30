package com.freedompay.types;

import java.math.BigInteger;

/**
 * Stand-in for the FreedomPay Freeway SOAP type CCAuthReply (outside payment gateway, not available here).
 */
public class CCAuthReply {

	private String amount;
	private String authorizationCode;
	private String authorizedDateTime;
	private BigInteger reasonCode;
	private String requestDateTime;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getAuthorizedDateTime() {
		return authorizedDateTime;
	}

	public void setAuthorizedDateTime(String authorizedDateTime) {
		this.authorizedDateTime = authorizedDateTime;
	}

	public BigInteger getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(BigInteger reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRequestDateTime() {
		return requestDateTime;
	}

	public void setRequestDateTime(String requestDateTime) {
		this.requestDateTime = requestDateTime;
	}
}
