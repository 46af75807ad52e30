/*
 * Does not extend IPersistenceDelegate; it declares its own create plus per-item queries,
 * deletions and updates of cleanroom batch contents.
 */
package obvatia.dal.scan;

import java.util.List;

import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of cleanroom batch content.
 */
public interface IPDCleanroomBatchContent {

	/**
	 * Keyed by the cleanroom batch customer id.
	 */
	public boolean areStillRecordsForCleanroomBatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException;

	public long create(CleanroomBatchContent cleanroomBatchContent) throws ServerArchipelException;

	/**
	 * This and the lookup below both take the unique item id and the cleanroom batch id.
	 */
	public void deleteCleanroomBatchContentForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Returns ids as Long values, not content objects.
	 */
	public List<Long> getCleanroomBatchCustomerForUniqueItem(long uniqueItemID, long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Takes the unique item, a ragged item id and a list of completed batch ids.
	 */
	public void updateCleanroomBatchContentForUniqueItem(long uniqueItemID, long raggedItemID, List<Long> completedBatchIDs) throws ServerArchipelException;

}
