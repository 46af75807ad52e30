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
	void updateByAddingToColumn(String text, String text2, long id, String text3, int value) throws ServerArchipelException;

}
