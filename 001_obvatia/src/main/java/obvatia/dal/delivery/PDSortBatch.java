package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Sort batches (SORTBATCH): the packing notes a sorting system sorts for, one batch per note and distribution point.
 */
@Repository
public class PDSortBatch implements IPDSortBatch {

	/** Every packing note of the plant's business units to be delivered from today on, not processed and in no batch yet, gets a batch. */
	@Override
	public void runSortBatchPreparation(long plantID) throws ServerArchipelException {
		// The not-exists check lets the preparation run again without adding a second batch for a
		// note. A note whose PROCESSED is null counts as not processed, and only delivery dates
		// from today on are taken.
		MappedPD.execute("insert into SORTBATCH (SORTBATCH_ID, DISTRIBUTIONPOINT_ID, PACKINGNOTE_ID, TIMESTAMP) select SORTBATCH_SEQ.nextval,"
				+ " PN.DISTRIBUTIONPOINT_ID, PN.PACKINGNOTE_ID, CURRENT_TIMESTAMP from PACKINGNOTE PN where PN.PROCESSBUSINESSUNIT_ID in"
				+ " (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) and PN.DELIVERYDATE >= ? and NVL(PN.PROCESSED, 'N') = 'N'"
				+ " and not exists (select 1 from SORTBATCH S where S.PACKINGNOTE_ID = PN.PACKINGNOTE_ID)", plantID, new Date(System.currentTimeMillis()));
	}
}
