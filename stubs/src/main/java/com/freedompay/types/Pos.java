package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type Pos (outside payment gateway, not available here).
 */
public class Pos {

	private String cardPresent;
	private String encMode;
	private String entryMode;
	private String msrType;
	private String paymentDate;
	private String track2;
	private String track2E;
	private String track2Len;
	private String trackKsn;

	public String getCardPresent() {
		return cardPresent;
	}

	public void setCardPresent(String cardPresent) {
		this.cardPresent = cardPresent;
	}

	public String getEncMode() {
		return encMode;
	}

	public void setEncMode(String encMode) {
		this.encMode = encMode;
	}

	public String getEntryMode() {
		return entryMode;
	}

	public void setEntryMode(String entryMode) {
		this.entryMode = entryMode;
	}

	public String getMsrType() {
		return msrType;
	}

	public void setMsrType(String msrType) {
		this.msrType = msrType;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack2E() {
		return track2E;
	}

	public void setTrack2E(String track2E) {
		this.track2E = track2E;
	}

	public String getTrack2Len() {
		return track2Len;
	}

	public void setTrack2Len(String track2Len) {
		this.track2Len = track2Len;
	}

	public String getTrackKsn() {
		return trackKsn;
	}

	public void setTrackKsn(String trackKsn) {
		this.trackKsn = trackKsn;
	}
}
