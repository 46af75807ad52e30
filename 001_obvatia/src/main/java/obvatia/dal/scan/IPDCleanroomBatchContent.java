package obvatia.dal.scan;

import java.util.List;

import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of cleanroom batch content.
 */
public interface IPDCleanroomBatchContent {

	public boolean areStillRecordsForCleanroomBatchCustomer(long value) throws ServerArchipelException;

	public long create(CleanroomBatchContent cleanroomBatchContent) throws ServerArchipelException;

	public void deleteCleanroomBatchContentForUniqueItem(long value, long value2) throws ServerArchipelException;

	public List<Long> getCleanroomBatchCustomerForUniqueItem(long value, long value2) throws ServerArchipelException;

	public void updateCleanroomBatchContentForUniqueItem(long value, long value2, List<Long> list) throws ServerArchipelException;

}
