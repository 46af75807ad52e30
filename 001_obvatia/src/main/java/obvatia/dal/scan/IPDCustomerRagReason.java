package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of customer rag reason.
 */
public interface IPDCustomerRagReason {

	public boolean isCustomerRagReasonForCustomer(long value, long value2) throws ServerArchipelException;

}
