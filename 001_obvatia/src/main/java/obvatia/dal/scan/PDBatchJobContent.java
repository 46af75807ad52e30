package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Contents of batch jobs (BATCHJOBCONTENT): a department's delivery of a planned date; STATUS 4
 * is a content whose delivery note is made.
 */
@Repository
public class PDBatchJobContent extends MappedPD<BatchJobContent> implements IPDBatchJobContent {

	public PDBatchJobContent() {
		super(BatchJobContent.class);
	}

	/** The department's contents of the planned delivery date whose delivery note is not made yet. */
	@Override
	public ArrayList<BatchJobContent> getAllBatchJobContentsForDeliveryNote(long departmentID, Object plannedDeliveryDate) throws ServerArchipelException {
		// NVL makes a content without status count as having no delivery note yet.
		// plannedDeliveryDate is bound as given, so it must be a type the driver binds as a date.
		return query(getSelect() + " where DEPARTMENT_ID = ? and PLANNEDDELIVERYDATE = ? and NVL(STATUS, 0) <> 4 order by BATCHJOBCONTENT_ID", departmentID,
				plannedDeliveryDate);
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, int value, int sqlType) throws ServerArchipelException {
		// The cast picks the Object overload. Without it this method calls itself endlessly.
		updateColumn(tableName, columnName, id, (Object) value, sqlType);
	}

	/** Whether the batch job has a content whose delivery note is not made yet. */
	@Override
	public boolean hasAnotherBatchJobContent(long batchJobID) throws ServerArchipelException {
		// Same status rule as above: a missing status counts as note not made.
		return queryLong("select count(*) from BATCHJOBCONTENT where BATCHJOB_ID = ? and NVL(STATUS, 0) <> 4", batchJobID) > 0;
	}
}
