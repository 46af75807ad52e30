package obvatia.dal.scan;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDCleanroomBatchContent.
 */
public interface IPDCleanroomBatchContent {

	// generated-members
	public boolean areStillRecordsForCleanroomBatchCustomer(long value) throws ServerArchipelException;

	public void create(CleanroomBatchContent cleanroomBatchContent) throws ServerArchipelException;

	public void deleteCleanroomBatchContentForUniqueItem(long value, long value2) throws ServerArchipelException;

	public ArrayList<CleanroomBatchCustomer> getCleanroomBatchCustomerForUniqueItem(long value, long value2) throws ServerArchipelException;

	public void updateCleanroomBatchContentForUniqueItem(long value, long value2, List<Long> list) throws ServerArchipelException;

}
