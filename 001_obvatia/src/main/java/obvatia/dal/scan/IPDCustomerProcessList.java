package obvatia.dal.scan;

import obvatia.bl.product.SortingColor;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDCustomerProcessList.
 */
public interface IPDCustomerProcessList {

	// generated-members
	public void deleteCPLForBatchJobContent(long value) throws ServerArchipelException;

	public SortingColor getSortingColorOfBJC(long value) throws ServerArchipelException;

}
