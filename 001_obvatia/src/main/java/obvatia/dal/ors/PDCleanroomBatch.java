/*
 * Reads and updates clean room batches in CLEANROOMBATCH through MappedPD, which is given the
 * batch class at construction. Besides the inherited mapping, it looks up a batch number, writes a
 * batch's status, and finds the batches that hold a unique item.
 */
package obvatia.dal.ors;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Clean room batches of OR packs (CLEANROOMBATCH).
 */
@Repository
public class PDCleanroomBatch extends MappedPD<CleanroomBatch> implements IPDCleanroomBatch {

	public PDCleanroomBatch() {
		// Passing the class lets MappedPD build objects of the right type from rows.
		super(CleanroomBatch.class);
	}

	@Override
	public String getNumber(long cleanroomBatchID) throws ServerArchipelException {
		// Reads the number column only, without loading the whole batch.
		return queryString("select BATCHNUMBER from CLEANROOMBATCH where CLEANROOMBATCH_ID = ?", cleanroomBatchID);
	}

	@Override
	public void changeCleanroomBatchStatus(CleanroomBatch cb) throws ServerArchipelException {
		// Only BATCHSTATUS is written, from the object's status and id; other fields changed on
		// the object are not stored by this call.
		execute("update CLEANROOMBATCH set BATCHSTATUS = ? where CLEANROOMBATCH_ID = ?", cb.getBatchStatus(), cb.getID());
	}

	/** The batches whose contents hold the unique item. */
	@Override
	public List<CleanroomBatch> getCleanroomBatchForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// Goes through CLEANROOMBATCHCONTENT and sorts by descending id, so an item found in
		// batches 12 and 40 comes back as 40, then 12.
		return query(getSelect() + " where CLEANROOMBATCH_ID in (select C.CLEANROOMBATCH_ID from CLEANROOMBATCHCONTENT C where C.UNIQUEITEM_ID = ?)"
				+ " order by CLEANROOMBATCH_ID desc", uniqueItemID);
	}
}
