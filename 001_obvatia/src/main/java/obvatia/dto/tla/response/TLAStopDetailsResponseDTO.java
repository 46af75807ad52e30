/*
 * Response bean describing one stop by its stopID and its customer, given both as a numeric
 * customerID and as a customerNumber string, plus a customer name.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * The customer of a stop of the route control.
 */
public class TLAStopDetailsResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long stopID;
	private long customerID;
	/**
	 * The customer number is a String, unlike the long customerID, so a value such as "00123"
	 * keeps its leading zeros.
	 */
	private String customerNumber;
	private String customerName;

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
