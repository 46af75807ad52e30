package com.freedompay.types;

import java.math.BigInteger;

/**
 * Stand-in for the FreedomPay Freeway SOAP type ReplyMessage (outside payment gateway, not available here).
 */
public class ReplyMessage {

	private CCAuthReply ccAuthReply;
	private String decision;
	private ArrayOfInvalidField invalidFields;
	private ArrayOfMissingField missingFields;
	private BigInteger reasonCode;
	private String requestID;
	private TokenCreateReply tokenCreateReply;
	private TokenInformation tokenInformation;

	public CCAuthReply getCcAuthReply() {
		return ccAuthReply;
	}

	public void setCcAuthReply(CCAuthReply ccAuthReply) {
		this.ccAuthReply = ccAuthReply;
	}

	public String getDecision() {
		return decision;
	}

	public void setDecision(String decision) {
		this.decision = decision;
	}

	public ArrayOfInvalidField getInvalidFields() {
		return invalidFields;
	}

	public void setInvalidFields(ArrayOfInvalidField invalidFields) {
		this.invalidFields = invalidFields;
	}

	public ArrayOfMissingField getMissingFields() {
		return missingFields;
	}

	public void setMissingFields(ArrayOfMissingField missingFields) {
		this.missingFields = missingFields;
	}

	public BigInteger getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(BigInteger reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public TokenCreateReply getTokenCreateReply() {
		return tokenCreateReply;
	}

	public void setTokenCreateReply(TokenCreateReply tokenCreateReply) {
		this.tokenCreateReply = tokenCreateReply;
	}

	public TokenInformation getTokenInformation() {
		return tokenInformation;
	}

	public void setTokenInformation(TokenInformation tokenInformation) {
		this.tokenInformation = tokenInformation;
	}
}
