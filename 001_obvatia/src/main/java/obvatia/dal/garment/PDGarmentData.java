/*
 * Runs plain SQL for garment data through MappedPD's static helpers. It looks up purchase order
 * lines, counts and cancels open work order lines, reassigns a unique item's temporary wearer, and
 * ends or deletes a wearer employment's inventories. Open lines share one condition, OPEN_LINE,
 * appended to the where clauses.
 */
package obvatia.dal.garment;

import static obvatia.dal.garment.MappedPD.execute;
import static obvatia.dal.garment.MappedPD.queryLong;

import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * SQL of {@link IPDGarmentData}.
 */
@Repository
public class PDGarmentData implements IPDGarmentData {

	/** A work order line is open while less than ordered is filled or cancelled. */
	private static final String OPEN_LINE = " NVL(L.QUANTITYFILLED, 0) + NVL(L.QUANTITYCANCELLED, 0) < L.QUANTITYORDERED ";

	@Override
	public long findPurchaseOrderLine(long headerID, long productID, long sizeID, long qualityGradeID) throws ServerArchipelException {
		// NVL maps a missing quality grade to -1, so passing -1 finds the line without a grade; a
		// zero result is returned as -1.
		long id = queryLong("select PURCHASEORDERLINE_ID from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and NVL(QUALITYGRADE_ID, -1) = ?", headerID, productID, sizeID, qualityGradeID);
		return id == 0 ? -1 : id;
	}

	@Override
	public long countOpenWorkOrderLines(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		return queryLong("select count(*) from WORKORDER W join WORKORDERLINE L on L.WORKORDER_ID = W.WORKORDER_ID"
				+ " where W.WEAREREMPLOYMENT_LINK_ID = ? and L.PRODUCT_LINK_ID = ? and L.SIZEDEFINITION_LINK_ID = ? and" + OPEN_LINE,
				wearerEmploymentID, productID, sizeID);
	}

	@Override
	public void updateTempAssignedWearer(long uniqueItemID, long wearerEmploymentID) throws ServerArchipelException {
		// The old assignment is deleted first, so a wearer employment id of 0 or less just clears
		// it.
		execute("delete from UNIQUEITEMTEMPASSIGN where UNIQUEITEM_ID = ?", uniqueItemID);
		if (wearerEmploymentID > 0) {
			execute("insert into UNIQUEITEMTEMPASSIGN (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, STARTDATE) values (?, ?, CURRENT_TIMESTAMP)",
					uniqueItemID, wearerEmploymentID);
		}
	}

	@Override
	public int cancelOpenReplacementLines(long wearerInventoryID) throws ServerArchipelException {
		// Cancels the remainder: with 5 ordered and 2 filled, QUANTITYCANCELLED becomes 3, and
		// since 2 + 3 is no longer below 5 the line is closed.
		return execute("update WORKORDERLINE L set QUANTITYCANCELLED = L.QUANTITYORDERED - NVL(L.QUANTITYFILLED, 0)"
				+ " where L.WEARERINVENTORY_ID = ? and L.REPLACEMENT = 'Y' and" + OPEN_LINE, wearerInventoryID);
	}

	@Override
	public void endInventories(long wearerEmploymentID, Timestamp dateInactive) throws ServerArchipelException {
		// An end date already on or before dateInactive is kept; only open inventories or those
		// ending later are moved to it.
		execute("update WEARERINVENTORY set DATEINACTIVE = ? where WEAREREMPLOYMENT_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)",
				dateInactive, wearerEmploymentID, dateInactive);
	}

	@Override
	public void deleteInventories(long wearerEmploymentID) throws ServerArchipelException {
		execute("delete from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?", wearerEmploymentID);
	}
}
