package obvatia.dal.customer;

import java.util.ArrayList;
import java.sql.Date;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.OveruseHistory;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Overuse of free-of-charge quantities per distribution point line and packing note line (table
 * OVERUSEHISTORY), billed by the wash invoice lines.
 */
@Repository
public class PDOveruseHistory extends MappedPD<OveruseHistory> implements IPDOveruseHistory {

	public PDOveruseHistory() {
		// The field pLPD is mapped to PRODUCTLISTPERDISTRIBPOINT_ID explicitly.
		super(OveruseHistory.class, "OVERUSEHISTORY", "pLPD=PRODUCTLISTPERDISTRIBPOINT_ID");
	}

	/** The overuse of each of the packing note lines that has one, by the line's id. */
	@Override
	public HashMap<Long, OveruseHistory> getAllOveruseHistoryToInvoice(ArrayList allPnlIds) throws ServerArchipelException {
		HashMap<Long, OveruseHistory> map = new HashMap<>();
		for (Object id : allPnlIds) {
			// Each line is queried on its own. The ids may be any Number type, and a line with
			// several rows is sorted with the highest id first.
			OveruseHistory oh = queryOne(getSelect() + " where PACKINGNOTELINE_ID = ? order by OVERUSEHISTORY_ID desc", ((Number) id).longValue());
			if (oh != null) {
				map.put(((Number) id).longValue(), oh);
			}
		}
		return map;
	}

	/** Whether the distribution point line had an overuse delivered before the date. */
	@Override
	public boolean existsOveruseHistoryForPLPD(long plpdID, Date deliveryDate) throws ServerArchipelException {
		// Strictly before: an overuse on the delivery date itself does not count.
		return queryLong("select count(*) from OVERUSEHISTORY where PRODUCTLISTPERDISTRIBPOINT_ID = ? and DELIVERYDATE < ?", plpdID,
				deliveryDate) > 0;
	}
}
