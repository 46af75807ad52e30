/*
 * Adds a six-key lookup and a removal by id to the inherited cleanroom-batch-customer persistence
 * operations.
 */
package obvatia.dal.scan;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of cleanroom batch cust.
 */
public interface IPDCleanroomBatchCust extends IPersistenceDelegate<CleanroomBatchCustomer> {

	/**
	 * Matches on six keys, the container given as a String.
	 */
	public CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem(long cleanroomBatchID, long distributionPointID, long productID, long finishingMethodID, long sizeDefinitionID, String container) throws ServerArchipelException;

	/**
	 * Removes by id rather than by object.
	 */
	public void remove(long id) throws ServerArchipelException;

}
