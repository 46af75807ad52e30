package com.freedompay.types;

import java.math.BigInteger;

/**
 * Stand-in for the FreedomPay Freeway SOAP type TokenCreateReply (outside payment gateway, not available here).
 */
public class TokenCreateReply {

	private BigInteger reasonCode;
	private String requestDateTime;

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
