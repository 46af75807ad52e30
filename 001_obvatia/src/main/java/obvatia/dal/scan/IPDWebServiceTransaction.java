package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * IPDWebServiceTransaction.
 */
public interface IPDWebServiceTransaction {

	// generated-members
	public void updateScanID(long value, long value2) throws ServerArchipelException;

}
