package obvatia.dal.scan;

import obvatia.bl.product.SortingColor;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Process lists of customers per batch job content (CUSTOMERPROCESSLIST) with their sorting color.
 */
@Repository
public class PDCustomerProcessList implements IPDCustomerProcessList {

	@Override
	public void deleteCPLForBatchJobContent(long batchJobContentID) throws ServerArchipelException {
		MappedPD.execute("delete from CUSTOMERPROCESSLIST where BATCHJOBCONTENT_ID = ?", batchJobContentID);
	}

	/** The sorting color of the batch job content's process list, null for none. */
	@Override
	public SortingColor getSortingColorOfBJC(long batchJobContentID) throws ServerArchipelException {
		// max gives one color even when the rows differ. A result of 0 or less means none.
		long id = MappedPD.queryLong("select max(SORTINGCOLOR_ID) from CUSTOMERPROCESSLIST where BATCHJOBCONTENT_ID = ?", batchJobContentID);
		return id > 0 ? new SortingColor(id) : null;
	}
}
