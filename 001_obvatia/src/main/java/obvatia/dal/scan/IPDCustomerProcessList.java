package obvatia.dal.scan;

import obvatia.bl.product.SortingColor;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of customer process list.
 */
public interface IPDCustomerProcessList {

	public void deleteCPLForBatchJobContent(long value) throws ServerArchipelException;

	public SortingColor getSortingColorOfBJC(long value) throws ServerArchipelException;

}
