/*
 * Carries one customer's id and a yes/no flag for contract compliancy in a serializable bean; both
 * start at their defaults, 0 and false, until the setters run.
 */
package obvatia.dto.contract;

import java.io.Serializable;

/**
 * Data transfer object: customer contract compliancy.
 */
public class DTOCustomerContractCompliancy implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	private boolean compliant;

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}
}
