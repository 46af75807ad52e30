/*
 * Bill-to customer data: customerID, customerDefaultBUID, an int customer number and a zip code
 * string, each at its default value until set.
 */
package obvatia.dto.ws.freedompay;

import java.io.Serializable;

/**
 * Data transfer object: BillToCustomerDTO.
 */
public class BillToCustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerDefaultBUID;
	private long customerID;
	/**
	 * An int, so it widens without loss into the long billToCustomerNumber of LoggingDataDTO;
	 * values above 2147483647 do not fit here.
	 */
	private int customerNumber;
	/**
	 * Kept as a String, so a code such as "01234" keeps its leading zero.
	 */
	private String customerZipCode;

	public long getCustomerDefaultBUID() {
		return customerDefaultBUID;
	}

	public void setCustomerDefaultBUID(long customerDefaultBUID) {
		this.customerDefaultBUID = customerDefaultBUID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerZipCode() {
		return customerZipCode;
	}

	public void setCustomerZipCode(String customerZipCode) {
		this.customerZipCode = customerZipCode;
	}
}
