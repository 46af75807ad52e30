package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type ShipTo (outside payment gateway, not available here).
 */
public class ShipTo {

	private String country;
	private String postalCode;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
