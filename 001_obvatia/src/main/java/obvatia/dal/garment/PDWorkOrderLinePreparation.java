package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Garments of work order lines prepared from receipts (WORKORDERLINEPREPARATION).
 */
@Repository
public class PDWorkOrderLinePreparation extends MappedPD<WorkOrderLinePreparation> implements IPDWorkOrderLinePreparation {

	public PDWorkOrderLinePreparation() {
		super(WorkOrderLinePreparation.class);
	}

	/** Adds to what the receipt filled of the line; returns the rows changed (0: no preparation for them yet). */
	@Override
	public int updateQtyFilled(long workOrderLineID, long receiveInStockHistoryID, int quantity) throws ServerArchipelException {
		// NVL keeps a null QTYFILLED from turning the sum into null, so the first receipt sets it
		// to the quantity itself.
		return execute("update WORKORDERLINEPREPARATION set QTYFILLED = NVL(QTYFILLED, 0) + ? where WORKORDERLINE_ID = ? and RECEIVEINSTOCKHISTORY_ID = ?",
				quantity, workOrderLineID, receiveInStockHistoryID);
	}
}
