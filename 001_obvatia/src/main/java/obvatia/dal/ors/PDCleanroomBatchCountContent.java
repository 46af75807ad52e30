/*
 * Reads and updates the counted contents of clean room batches through MappedPD. It finds a stored
 * row equal to a given one on five key columns, tells whether any rows remain for a batch
 * customer, and adds quantities to number columns of a row.
 */
package obvatia.dal.ors;

import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.dal.garment.MappedPD;

/**
 * CleanroomBatchCountContent rows (table CLEANROOMBATCHCOUNTCONTENT).
 */
@Repository
public class PDCleanroomBatchCountContent extends MappedPD<CleanroomBatchCountContent> implements IPDCleanroomBatchCountContent {

	public PDCleanroomBatchCountContent() {
		// The content class tells MappedPD which objects to build from rows.
		super(CleanroomBatchCountContent.class);
	}

	@Override
	public long getUnique(CleanroomBatchCountContent content) throws ServerArchipelException {
		// Two content rows are the same when product link, size definition link, finishing method,
		// batch customer and customer container all match; findUnique compares the object with
		// stored rows on these columns.
		return findUnique(content, "PRODUCTLINK_ID", "SIZEDEFINITIONLINK_ID", "FINISHINGMETHOD_ID", "CLEANROOMBATCHCUSTOMER_ID", "CUSTOMERCONTAINER");
	}

	@Override
	public boolean areStillRecordsForCleanroomBatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException {
		// Counting gives one number: 0 rows means false, and any count of 1 or more means true.
		return queryLong("select count(*) from CLEANROOMBATCHCOUNTCONTENT where CLEANROOMBATCHCUSTOMER_ID = ?", cleanroomBatchCustomerID) > 0;
	}

	/** Adds the quantity to a number column of a row of the table (the column names are the program's own, never input). */
	@Override
	public void updateByAddingToColumn(String tableName, String idColumnName, long id, String column, int quantity) throws ServerArchipelException {
		// The table and column names are joined into the SQL text, while the quantity and id are
		// bound parameters, so each name must be a real table or column. NVL counts an empty
		// column as 0: empty plus 3 gives 3, and 5 plus -2 gives 3.
		execute("update " + tableName + " set " + column + " = NVL(" + column + ", 0) + ? where " + idColumnName + " = ?", quantity, id);
	}
}
