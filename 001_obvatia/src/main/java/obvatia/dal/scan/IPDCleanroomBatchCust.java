package obvatia.dal.scan;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of cleanroom batch cust.
 */
public interface IPDCleanroomBatchCust extends IPersistenceDelegate<CleanroomBatchCustomer> {

	public CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem(long value, long value2, long value3, long value4, long value5, String text) throws ServerArchipelException;

	public void remove(long value) throws ServerArchipelException;

}
