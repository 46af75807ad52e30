package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item loss.
 */
public interface IPDUniqueItemLoss {

	/**
	 * The date is an Object, so its type is not fixed here.
	 */
	public void updateReturnedDateForInscan(long uniqueItemID, Object date) throws ServerArchipelException;

}
