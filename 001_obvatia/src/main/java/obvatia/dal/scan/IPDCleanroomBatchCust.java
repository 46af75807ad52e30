package obvatia.dal.scan;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * IPDCleanroomBatchCust.
 */
public interface IPDCleanroomBatchCust {

	// generated-members
	public CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem(long value, long value2, long value3, long value4, long value5, String text) throws ServerArchipelException;

	public Object getCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public void remove(long value) throws ServerArchipelException;

}
