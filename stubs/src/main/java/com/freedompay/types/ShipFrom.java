package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type ShipFrom (outside payment gateway, not available here).
 */
public class ShipFrom {

	private String postalCode;

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
