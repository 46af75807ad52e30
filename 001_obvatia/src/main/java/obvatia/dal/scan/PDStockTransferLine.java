package obvatia.dal.scan;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Lines of stock transfers (STOCKTRANSFERLINE) with the quantity received so far.
 */
@Repository
public class PDStockTransferLine implements IPDStockTransferLine {

	/** Adds the quantity (negative to take it back) to the line's quantity received. */
	@Override
	public void updateQuantityReceivedForSDOPush(long stockTransferLineID, Object quantity) throws ServerArchipelException {
		// NVL makes a line with no quantity received yet start from 0; null plus the quantity
		// would otherwise stay null. A negative quantity takes back an earlier push.
		MappedPD.execute("update STOCKTRANSFERLINE set QUANTITYRECEIVED = NVL(QUANTITYRECEIVED, 0) + ?, TIMESTAMP = CURRENT_TIMESTAMP where STOCKTRANSFERLINE_ID = ?",
				quantity, stockTransferLineID);
	}
}
