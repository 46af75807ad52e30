/*
 * Persists the counted contents of clean room batches, implemented by
 * PDCleanroomBatchCountContent: a check for rows left under a batch customer, a lookup of a
 * matching stored row, and an additive update of a number column.
 */
package obvatia.dal.ors;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for CleanroomBatchCountContent rows.
 */
public interface IPDCleanroomBatchCountContent extends IPersistenceDelegate<CleanroomBatchCountContent> {

	boolean areStillRecordsForCleanroomBatchCustomer(long cleanroomBatchCustomerId) throws ServerArchipelException;

	long getUnique(CleanroomBatchCountContent cleanroomBatchCountContent) throws ServerArchipelException;
	/**
	 * The quantity is added to the current value, with an empty column counted as 0, rather than
	 * replacing it.
	 */
	void updateByAddingToColumn(String tableName, String idColumnName, long id, String column, int quantity) throws ServerArchipelException;

}
