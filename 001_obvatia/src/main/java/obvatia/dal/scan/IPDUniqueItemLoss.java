package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item loss.
 */
public interface IPDUniqueItemLoss {

	public void updateReturnedDateForInscan(long value, Object value2) throws ServerArchipelException;

}
