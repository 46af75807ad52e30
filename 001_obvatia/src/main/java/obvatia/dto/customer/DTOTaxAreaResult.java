package obvatia.dto.customer;

import java.io.Serializable;

/**
 * One tax area found for a customer address: its id, how sure the lookup is of it (percent) and
 * the names of its jurisdictions.
 */
public class DTOTaxAreaResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final and set only in the constructor, so an instance never changes after
	 * creation.
	 */
	private final long customerID;
	private final long taxAreaID;
	/**
	 * Percent, per the class comment; nothing here bounds it to 0..100.
	 */
	private final int confidence;
	private final String jurisdictions;

	public DTOTaxAreaResult(long customerID, long taxAreaID, int confidence, String jurisdictions) {
		this.customerID = customerID;
		this.taxAreaID = taxAreaID;
		this.confidence = confidence;
		this.jurisdictions = jurisdictions;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getTaxAreaID() {
		return taxAreaID;
	}

	public int getConfidence() {
		return confidence;
	}

	public String getJurisdictions() {
		return jurisdictions;
	}
}
