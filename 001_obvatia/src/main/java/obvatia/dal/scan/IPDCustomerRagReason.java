package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * IPDCustomerRagReason.
 */
public interface IPDCustomerRagReason {

	// generated-members
	public boolean isCustomerRagReasonForCustomer(long value, int value2) throws ServerArchipelException;

}
