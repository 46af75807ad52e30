package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * IPDUniqueItemLoss.
 */
public interface IPDUniqueItemLoss {

	// generated-members
	public void updateReturnedDateForInscan(long value, Object value2) throws ServerArchipelException;

}
