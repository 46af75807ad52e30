package obvatia.dal.scan;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Losses of unique items (UNIQUEITEMLOSS): an item reported lost gets its RETURNEDDATE when it is
 * in-scanned again.
 */
@Repository
public class PDUniqueItemLoss implements IPDUniqueItemLoss {

	/** The open losses of the item are returned on the date. */
	@Override
	public void updateReturnedDateForInscan(long uniqueItemID, Object date) throws ServerArchipelException {
		// Only open losses (no RETURNEDDATE yet) are closed, so a loss already returned keeps its
		// first return date.
		MappedPD.execute("update UNIQUEITEMLOSS set RETURNEDDATE = ?, TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID = ? and RETURNEDDATE is null", date, uniqueItemID);
	}
}
