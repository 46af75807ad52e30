/*
 * Declares customer process list operations without extending IPersistenceDelegate.
 */
package obvatia.dal.scan;

import obvatia.bl.product.SortingColor;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of customer process list.
 */
public interface IPDCustomerProcessList {

	/**
	 * This and getSortingColorOfBJC are both keyed by batch job content id.
	 */
	public void deleteCPLForBatchJobContent(long batchJobContentID) throws ServerArchipelException;

	public SortingColor getSortingColorOfBJC(long batchJobContentID) throws ServerArchipelException;

}
