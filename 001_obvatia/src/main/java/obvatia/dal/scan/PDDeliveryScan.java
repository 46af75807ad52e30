package obvatia.dal.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Locker;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Delivery scans (DELIVERYSCAN): a unique item scanned out for delivery to a customer's
 * distribution point, waiting for (or put on) a delivery note. A scan still open has no packing
 * note; SCANTYPE tells which dialog made it (out-scan, sort batch, repair or treatment...).
 */
@Repository
public class PDDeliveryScan extends MappedPD<DeliveryScan> implements IPDDeliveryScan {

	/**
	 * Every query using this puts it first, so the packing note id is always the first parameter
	 * bound.
	 */
	private static final String OF_NOTE = " where PACKINGNOTE_ID = ?";

	public PDDeliveryScan() {
		// Pairs map fields to columns of another name. timestamp is read from
		// SCANCREATEDTIMESTAMP, not SCANTIMESTAMP, which the queries filter on.
		super(DeliveryScan.class, "DELIVERYSCAN", "customerLink=CUSTOMER_LINK_ID", "deliveryPointLink=DELIVERYPOINT_LINK_ID",
				"distributionPointLink=DISTRIBUTIONPOINT_LINK_ID", "productLink=PRODUCT_LINK_ID", "sizeDefinitionLink=SIZEDEFINITION_LINK_ID",
				"uniqueItemLink=UNIQUEITEM_LINK_ID", "wearerEmploymentLink=WEAREREMPLOYMENT_LINK_ID", "deliveryVariationId=DELIVERYVARIATIONS_ID",
				"timestamp=SCANCREATEDTIMESTAMP");
	}

	/** Open scans of the plant older than the days given are removed; gives the ids removed. */
	@Override
	public ArrayList cleanUpDeliveryScans(PlantProcess plantProcess, int days) throws ServerArchipelException {
		// the cut-off is bound as a time (timestamp minus a number fails on the H2 stand-in); the scans of the process's plant
		long plantID = plantProcess == null || plantProcess.getPlant() == null ? -1 : plantProcess.getPlant().getID();
		// The multiplication is done in long. 30 days is 2,592,000,000 ms, above the int maximum.
		// A plant id of 0 or less (no process or no plant) skips the plant filter; it is bound
		// twice.
		ArrayList<Long> ids = queryIDs("select DELIVERYSCAN_ID from DELIVERYSCAN where PACKINGNOTE_ID is null and SCANTIMESTAMP < ?"
				+ " and (? <= 0 or BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)) order by DELIVERYSCAN_ID",
				new Timestamp(System.currentTimeMillis() - days * 86400000L), plantID, plantID);
		// The ids are collected before removing, so the caller gets the full list back.
		for (Long id : ids) {
			remove(id);
		}
		return ids;
	}

	@Override
	public void deleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		// Open scans have no note and never match, so only the note's scans are deleted.
		execute("delete from DELIVERYSCAN" + OF_NOTE, packingNoteID);
	}

	/** The scans of the note of the scan type (-1: any). */
	@Override
	public ArrayList<DeliveryScan> getAllDeliveryScansForRestoreORPacks(long packingNoteID, int scanType) throws ServerArchipelException {
		// scanType is bound twice, for the -1 test and for the match.
		return query(getSelect() + OF_NOTE + " and (? = -1 or SCANTYPE = ?) order by DELIVERYSCAN_ID", packingNoteID, scanType, scanType);
	}

	@Override
	public ArrayList<Long> getUniqueItemIdForDeliveryScanPackingNote(long packingNoteID) throws ServerArchipelException {
		// distinct gives each item once, even when it was scanned several times.
		return queryIDs("select distinct UNIQUEITEM_LINK_ID from DELIVERYSCAN" + OF_NOTE + " and UNIQUEITEM_LINK_ID is not null", packingNoteID);
	}

	@Override
	public void removeAllForPackingNote(long packingNoteID) throws ServerArchipelException {
		deleteDeliveryScansForCancelPackingNote(packingNoteID);
	}

	/** The open scans of the cancelled or moved stop's customer on the stop's route control go to the new route control (none: -1). */
	@Override
	public void updateDeliveryScansForCancelOrMoveStop(long stopID, long newRouteControlID) throws ServerArchipelException {
		// A new route control of 0 or less is bound as null, so the scans leave their route
		// control. If the stop has no route control, "= null" matches nothing and no scan moves.
		execute("update DELIVERYSCAN set ROUTECONTROL_ID = ? where PACKINGNOTE_ID is null and ROUTECONTROL_ID = (select ROUTECONTROL_ID from STOP where STOP_ID = ?)"
				+ " and CUSTOMER_LINK_ID = (select CUSTOMER_ID from STOP where STOP_ID = ?)", newRouteControlID > 0 ? newRouteControlID : null, stopID, stopID);
	}

	/** The item's scans on the note (-1: its open scans) are removed. */
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID, long packingNoteID) throws ServerArchipelException {
		// The else branch keeps a placeholder so both branches take two parameters. Only -1
		// selects the open scans; 0 or any other negative id matches nothing.
		execute("delete from DELIVERYSCAN where UNIQUEITEM_LINK_ID = ? and " + (packingNoteID > 0 ? "PACKINGNOTE_ID = ?" : "PACKINGNOTE_ID is null and -1 = ?"),
				uniqueItemID, packingNoteID);
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID) throws ServerArchipelException {
		deleteAllDeliveryScansConectedToUniqueItem(uniqueItemID, -1L);
	}

	/** The item's open scans of the scan type (-1: any) are removed. */
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID, long scanType, boolean customerEUT) throws ServerArchipelException {
		// scanType is bound twice, for the -1 test and for the match. Scans already on a note are
		// kept.
		execute("delete from DELIVERYSCAN where UNIQUEITEM_LINK_ID = ? and PACKINGNOTE_ID is null and (? = -1 or SCANTYPE = ?)", uniqueItemID, scanType, scanType);
	}

	/** Of the scans of the note (of the item, -1: all) the same item scanned twice keeps its first scan. */
	@Override
	public void deleteDeliveryscanDuplicates(long packingNoteID, long uniqueItemID) throws ServerArchipelException {
		// Of each item on the note, the lowest DELIVERYSCAN_ID stays: with ids 10, 14 and 17, rows
		// 14 and 17 go. Scans without an item never match E, because null = null is not true, so
		// they stay.
		execute("delete from DELIVERYSCAN D" + OF_NOTE + " and (? = -1 or UNIQUEITEM_LINK_ID = ?) and exists (select 1 from DELIVERYSCAN E"
				+ " where E.PACKINGNOTE_ID = D.PACKINGNOTE_ID and E.UNIQUEITEM_LINK_ID = D.UNIQUEITEM_LINK_ID and E.DELIVERYSCAN_ID < D.DELIVERYSCAN_ID)",
				packingNoteID, uniqueItemID, uniqueItemID);
	}

	/** The open scans (on no note yet) of the work order's items in the business unit, which its delivery note is to count. */
	@Override
	public ArrayList<DeliveryScan> getDeliveryScansForWorkOrder(long businessUnitID, long workOrderID, boolean value3) throws ServerArchipelException {
		// Parameters are bound in the order of the placeholders: work order first, then business
		// unit.
		return query(getSelect() + " where WORKORDER_ID = ? and BUSINESSUNIT_ID = ? and PACKINGNOTE_ID is null order by DELIVERYSCAN_ID", workOrderID, businessUnitID);
	}

	/** The locker the garments of the note were delivered in (the first one); null when none. */
	@Override
	public Locker getNoOfGarmentsInLocker(long packingNoteID) throws ServerArchipelException {
		// NVL gives 0 when the note has no locker, which means none. With several lockers only the
		// lowest id is returned.
		long id = queryLong("select NVL(min(LOCKER_ID), 0) from DELIVERYSCAN" + OF_NOTE, packingNoteID);
		return id <= 0 ? null : new Locker(id);
	}

	/** The lockers delivered to on the note (ids). */
	@Override
	public ArrayList getNoOfLockers(long packingNoteID) throws ServerArchipelException {
		return queryIDs("select distinct LOCKER_ID from DELIVERYSCAN" + OF_NOTE + " and LOCKER_ID is not null order by LOCKER_ID", packingNoteID);
	}

	/** The scans of the cancelled note (of the item, -1: all) are open again: no note. */
	@Override
	public PackingNote restoreAllForCancelPackingNote(long packingNoteID, long uniqueItemID) throws ServerArchipelException {
		// Only the note's scans change. The PackingNote returned holds just the id.
		execute("update DELIVERYSCAN set PACKINGNOTE_ID = null" + OF_NOTE + " and (? = -1 or UNIQUEITEM_LINK_ID = ?)", packingNoteID, uniqueItemID, uniqueItemID);
		return new PackingNote(packingNoteID);
	}

	/** The open scans of the work order in the business unit are put on the note. */
	@Override
	public void setDeliveryScansToProcess(long businessUnitID, long packingNoteID, long workOrderID) throws ServerArchipelException {
		// Only open scans are put on the note; scans already on another note keep it.
		execute("update DELIVERYSCAN set PACKINGNOTE_ID = ? where BUSINESSUNIT_ID = ? and WORKORDER_ID = ? and PACKINGNOTE_ID is null", packingNoteID,
				businessUnitID, workOrderID);
	}

	/** The sort batch's open scans made at the time: removed (mode 1) or set back to that time's state (else, new scan time). */
	@Override
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(long uniqueItemID, Timestamp timestamp, int mode) throws ServerArchipelException {
		if (mode == 1) {
			// Only scans made at or after the time are deleted; the item's earlier open scans
			// stay.
			execute("delete from DELIVERYSCAN where UNIQUEITEM_LINK_ID = ? and PACKINGNOTE_ID is null and SCANTIMESTAMP >= ?", uniqueItemID, timestamp);
		} else {
			// Every open scan of the item gets the time, whatever time it had before.
			execute("update DELIVERYSCAN set SCANTIMESTAMP = ? where UNIQUEITEM_LINK_ID = ? and PACKINGNOTE_ID is null", timestamp, uniqueItemID);
		}
	}

	/** An item sent to repair or treatment loses its open scans of the scan type (-1: any). */
	@Override
	public void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(long uniqueItemID, int scanType, long packingNoteID) throws ServerArchipelException {
		// The item's open scans and its scans on the given note go; scans on other notes stay. A
		// note id of 0 or less adds none.
		execute("delete from DELIVERYSCAN where UNIQUEITEM_LINK_ID = ? and (? = -1 or SCANTYPE = ?) and (PACKINGNOTE_ID is null or PACKINGNOTE_ID = ?)",
				uniqueItemID, scanType, scanType, packingNoteID);
	}

	/** The planned delivery date of the item's open scan (of the business unit, -1: any); null when none. */
	@Override
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(long uniqueItemID, long businessUnitID) throws ServerArchipelException {
		// desc makes the latest open scan win when the item has several.
		ArrayList<DeliveryScan> al = query(getSelect() + " where UNIQUEITEM_LINK_ID = ? and PACKINGNOTE_ID is null and (? = -1 or BUSINESSUNIT_ID = ?)"
				+ " order by DELIVERYSCAN_ID desc", uniqueItemID, businessUnitID, businessUnitID);
		return al.isEmpty() ? null : al.get(0).getPlannedDeliveryDate();
	}

	/** Whether the item's open scan is a delivery from stock. */
	@Override
	public boolean isFromStock(long uniqueItemID) throws ServerArchipelException {
		// Only 'Y' counts; a null or any other value is not from stock.
		return queryLong("select count(*) from DELIVERYSCAN where UNIQUEITEM_LINK_ID = ? and PACKINGNOTE_ID is null and FROMSTOCK = 'Y'", uniqueItemID) > 0;
	}

	/**
	 * The open scans for a delivery note of the customer (department, distribution point, route
	 * control, plant department: 0 or less for any) processed by the business unit, with the note's
	 * own scans when a note is given; planned for the reference date or before.
	 */
	@Override
	public List<DeliveryScan> getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID,
			long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog,
			boolean calledFromOutscanDialog, long shipmentListID, boolean forBatchJobContent, Date referenceDate, long internalBusinessUnitID,
			long internalPlantDepartmentID, int plantDepartmentSelection, int deliveryDateSelectionMode, List<Long> deliveryPoints, boolean useRouteDateOnly,
			long garmentBatchID, SelectionCriteria sc, boolean fromOSB, long packingNoteID) throws ServerArchipelException {
		// Every id filter of 0 or less is skipped, and each id is bound twice. The department is
		// matched through the distribution point's department. A null reference date, or a scan
		// without a planned date, passes the date test. A note id of 0 or less leaves only open
		// scans. The order keeps each distribution point's scans together.
		return query(getSelect() + " where (PACKINGNOTE_ID is null or PACKINGNOTE_ID = ?) and (? <= 0 or BUSINESSUNIT_ID = ?) and CUSTOMER_LINK_ID = ?"
				+ " and (? <= 0 or DISTRIBUTIONPOINT_LINK_ID in (select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = ?))"
				+ " and (? <= 0 or DISTRIBUTIONPOINT_LINK_ID = ?) and (? <= 0 or ROUTECONTROL_ID = ?) and (? <= 0 or PLANTDEPARTMENT_ID = ?)"
				+ " and (? is null or PLANNEDDELIVERYDATE is null or PLANNEDDELIVERYDATE <= ?) order by DISTRIBUTIONPOINT_LINK_ID, DELIVERYSCAN_ID", packingNoteID,
				processingBusinessUnitID, processingBusinessUnitID, customerID, departmentID, departmentID, distributionPointID, distributionPointID,
				routeControlID, routeControlID, processingPlantDepartmentID, processingPlantDepartmentID, referenceDate, referenceDate);
	}

	@Override
	public List<DeliveryScan> getDeliveryScansForGarmentDN(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID,
			long processingPlantDepartmentID, Date referenceDate, long internalBusinessUnitID, long internalPlantDepartmentID, int plantDepartmentSelection,
			int deliveryDateSelectionMode, List<Long> deliveryPoints) throws ServerArchipelException {
		// Route control -1 and packing note -1 turn those filters off, so only open scans of the
		// customer come back.
		return getDeliveryScansForDeliveryNote(processingBusinessUnitID, customerID, departmentID, distributionPointID, -1, processingPlantDepartmentID, false,
				false, false, -1, false, referenceDate, internalBusinessUnitID, internalPlantDepartmentID, plantDepartmentSelection, deliveryDateSelectionMode,
				deliveryPoints, false, -1, null, false, -1);
	}

	/** The items of the article delivered to the wearer employment on processed notes (of the notes given, if any). */
	@Override
	public int getRealDeliveredQty(long wearerEmploymentID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			boolean includeNoCharge, List deliveryNotes) throws ServerArchipelException {
		// finishingMethodID appears twice for the "0 or less: any" test. Note ids are added after
		// these, in the order of the placeholders.
		List<Object> params = new ArrayList<>(List.of(wearerEmploymentID, customerID, productID, sizeDefinitionID, finishingMethodID, finishingMethodID));
		String notes = "";
		if (deliveryNotes != null && !deliveryNotes.isEmpty()) {
			for (Object n : deliveryNotes) {
				// A note may be a PackingNote or a plain number; anything else fails the cast.
				params.add(n instanceof PackingNote ? ((PackingNote) n).getID() : ((Number) n).longValue());
			}
			// One placeholder per note. A null or empty list adds no filter, so every processed
			// note counts.
			notes = " and PACKINGNOTE_ID in (" + getParams(deliveryNotes.size()) + ")";
		}
		// Scans with no note never count. NVL treats a missing CHARGEWASHING as charged, so
		// excluding no-charge drops only scans with a value other than 'Y'.
		return (int) queryLong("select count(*) from DELIVERYSCAN where WEAREREMPLOYMENT_LINK_ID = ? and CUSTOMER_LINK_ID = ? and PRODUCT_LINK_ID = ?"
				+ " and SIZEDEFINITION_LINK_ID = ? and (? <= 0 or FINISHINGMETHOD_ID = ?) and PACKINGNOTE_ID is not null" + notes
				+ (includeNoCharge ? "" : " and NVL(CHARGEWASHING, 'Y') = 'Y'"), params.toArray());
	}
}
