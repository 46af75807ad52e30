/*
 * Records one scan: the customer id, the scanned id code and the moment of the scan.
 */
package obvatia.dto.ga;

import java.io.Serializable;

/**
 * A garment scanned on the Garment Assistant.
 */
public class GAScanTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private String idCode;
	/**
	 * Kept as a long. This class fixes neither its unit nor its starting point, so sender and
	 * reader must agree on both.
	 */
	private long scanTimestamp;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}
}
