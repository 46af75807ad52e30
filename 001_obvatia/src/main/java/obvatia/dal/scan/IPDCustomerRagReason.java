package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of customer rag reason.
 */
public interface IPDCustomerRagReason {

	public boolean isCustomerRagReasonForCustomer(long customerID, long ragReasonID) throws ServerArchipelException;

}
