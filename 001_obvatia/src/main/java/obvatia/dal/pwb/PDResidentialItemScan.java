package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * In-scans of residential items (RESIDENTIALITEMSCAN): the scheduled process records one for
 * every labelled residential item (processed print queue row) on a client delivery note that has none yet.
 */
@Repository
public class PDResidentialItemScan implements IPDResidentialItemScan {

	@Override
	public void processCreateResidentialInscan(PlantProcess plantProcess) throws ServerArchipelException {
		// An item already scanned on the same client delivery note is skipped, so a rerun adds
		// rows only for new pairs. The same item on another note gets its own scan. Print queue
		// rows not processed ('1'), or without an item or note, are ignored. Scan date and
		// timestamp are both the time of the insert.
		MappedPD.execute("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, UNIQUERESIDENTIALITEM_ID, CLIENT_ID, CLIENTDELIVERYNOTE_ID, BUSINESSUNIT_ID,"
				+ " SCANDATE, TIMESTAMP) select RESIDENTIALITEMSCAN_SEQ.nextval, P.UNIQUERESIDENTIALITEM_ID, P.CLIENT_ID, P.CLIENTDELIVERYNOTE_ID, P.BUSINESSUNIT_ID,"
				+ " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP from PRINTQUEUERESIDENTIALITEM P where P.PROCESSED = '1' and P.CLIENTDELIVERYNOTE_ID is not null"
				+ " and P.UNIQUERESIDENTIALITEM_ID is not null and not exists (select 1 from RESIDENTIALITEMSCAN S where S.UNIQUERESIDENTIALITEM_ID = P.UNIQUERESIDENTIALITEM_ID"
				+ " and S.CLIENTDELIVERYNOTE_ID = P.CLIENTDELIVERYNOTE_ID)");
	}
}
