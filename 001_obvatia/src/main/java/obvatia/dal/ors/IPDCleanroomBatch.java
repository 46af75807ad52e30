/*
 * Persists clean room batches, implemented by PDCleanroomBatch: a batch's number by id, a status
 * change, and the batches whose contents hold a unique item.
 */
package obvatia.dal.ors;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for CleanroomBatch rows.
 */
public interface IPDCleanroomBatch extends IPersistenceDelegate<CleanroomBatch> {

	String getNumber(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Stores only the status of the given batch, identified by its id.
	 */
	void changeCleanroomBatchStatus(CleanroomBatch cb) throws ServerArchipelException;
	/**
	 * Batches come newest id first.
	 */
	List<CleanroomBatch> getCleanroomBatchForUniqueItem(long uniqueItemID) throws ServerArchipelException;

}
