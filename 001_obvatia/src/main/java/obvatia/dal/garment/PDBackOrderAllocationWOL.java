package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * Quantities of purchase order lines allocated to back orders of work order lines
 * (BACKORDERALLOCATIONWOL: BACKORDERWOL_ID, PURCHASEORDERLINE_ID, STOCKTYPE, QUANTITY).
 */
@Repository
public class PDBackOrderAllocationWOL implements IPDBackOrderAllocationWOL {

	/** The allocated quantities of the line's back order (non-unique or unique stock). */
	@Override
	public ArrayList<Long> getAllocatedQuantityForWOL(long workOrderLineID, boolean nonUnique) throws ServerArchipelException {
		// Stock type 2 is non-unique stock and 1 unique stock. Quantities come in allocation id
		// order, one per allocation row.
		return MappedPD.queryIDs("select A.QUANTITY from BACKORDERALLOCATIONWOL A join BACKORDERWOL B on B.BACKORDERWOL_ID = A.BACKORDERWOL_ID"
				+ " where B.WORKORDERLINE_ID = ? and A.STOCKTYPE = ? order by A.BACKORDERALLOCATIONWOL_ID", workOrderLineID, nonUnique ? 2 : 1);
	}

	/** The quantity of the grade stock allocated to back orders of the stock type. */
	@Override
	public int getQtyAllocatedForBackOrderWOL(long srgID, int stockType) throws ServerArchipelException {
		// NVL turns a sum over no rows into 0. The long sum is narrowed to int.
		return (int) MappedPD.queryLong("select NVL(sum(A.QUANTITY), 0) from BACKORDERALLOCATIONWOL A join BACKORDERWOL B on B.BACKORDERWOL_ID = A.BACKORDERWOL_ID"
				+ " where B.STOCKRESERVATIONPERGRADE_ID = ? and A.STOCKTYPE = ?", srgID, stockType);
	}
}
