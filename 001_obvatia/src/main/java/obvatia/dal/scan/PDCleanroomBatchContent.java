/*
 * Maintains the rows that tie unique items to cleanroom batches and to batch customer records,
 * using the query helpers inherited from MappedPD. The methods find an item's customer records
 * within a batch, point its rows in given batches at another item id, delete its rows in one
 * batch, and check whether a customer record still has rows.
 */
package obvatia.dal.scan;

import java.util.List;

import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Items in a cleanroom batch (CLEANROOMBATCHCONTENT), per batch customer record.
 */
@Repository
public class PDCleanroomBatchContent extends MappedPD<CleanroomBatchContent> implements IPDCleanroomBatchContent {

	public PDCleanroomBatchContent() {
		super(CleanroomBatchContent.class);
	}

	@Override
	public boolean areStillRecordsForCleanroomBatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException {
		// Rows from every batch count, whatever their item, so a single remaining row makes the
		// result true.
		return queryLong("select count(*) from CLEANROOMBATCHCONTENT where CLEANROOMBATCHCUSTOMER_ID = ?", cleanroomBatchCustomerID) > 0;
	}

	@Override
	public void deleteCleanroomBatchContentForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException {
		execute("delete from CLEANROOMBATCHCONTENT where UNIQUEITEM_ID = ? and CLEANROOMBATCH_ID = ?", uniqueItemID, cleanroomBatchID);
	}

	/** The batch customer records the item is in within the batch. */
	@Override
	public List<Long> getCleanroomBatchCustomerForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException {
		// Rows without a customer record are skipped, and distinct returns each record once even
		// when the item has several rows in it.
		return queryIDs("select distinct CLEANROOMBATCHCUSTOMER_ID from CLEANROOMBATCHCONTENT where UNIQUEITEM_ID = ? and CLEANROOMBATCH_ID = ?"
				+ " and CLEANROOMBATCHCUSTOMER_ID is not null", uniqueItemID, cleanroomBatchID);
	}

	/** In the completed batches the ragged item's content rows refer to its rag row. */
	@Override
	public void updateCleanroomBatchContentForUniqueItem(long uniqueItemID, long raggedItemID, List<Long> completedBatchIDs) throws ServerArchipelException {
		// One update runs per batch id, so an empty list changes nothing. TIMESTAMP is refreshed
		// on every row that is moved.
		for (Long batchID : completedBatchIDs) {
			execute("update CLEANROOMBATCHCONTENT set UNIQUEITEM_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID = ? and CLEANROOMBATCH_ID = ?",
					raggedItemID, uniqueItemID, batchID);
		}
	}
}
