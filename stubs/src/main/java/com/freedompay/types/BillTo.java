package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type BillTo (outside payment gateway, not available here).
 */
public class BillTo {

	private String customerID;
	private String postalCode;

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
