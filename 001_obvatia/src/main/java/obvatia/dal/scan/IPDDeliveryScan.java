/*
 * Adds delivery-scan operations to the generic persistence delegate, keyed mostly by packing note,
 * unique item, stop or work order. Several methods return raw ArrayList, so callers cast the
 * elements themselves. The three methods that build delivery notes and count delivered quantities
 * take long selection lists and return typed lists or an int.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Locker;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of delivery scan.
 */
public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan> {

	/**
	 * Takes a PlantProcess and a day count and returns a raw ArrayList.
	 */
	public ArrayList cleanUpDeliveryScans(PlantProcess plantProcess, int days) throws ServerArchipelException;

	/**
	 * This and removeAllForPackingNote both take only a packing note id, as two separate calls.
	 */
	public void deleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Narrows the packing note's scans by an int scan type.
	 */
	public ArrayList<DeliveryScan> getAllDeliveryScansForRestoreORPacks(long packingNoteID, int scanType) throws ServerArchipelException;

	/**
	 * Returns unique item ids as Long values, not scans.
	 */
	public ArrayList<Long> getUniqueItemIdForDeliveryScanPackingNote(long packingNoteID) throws ServerArchipelException;

	public void removeAllForPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Cancel and move share this one method, whereas PDClientDeliveryNote has one method for each;
	 * it takes the stop and the new route control id.
	 */
	public void updateDeliveryScansForCancelOrMoveStop(long stopID, long newRouteControlID) throws ServerArchipelException;

	/**
	 * The three overloads narrow by packing note, by nothing beyond the item, or by scan type and
	 * the customerEUT switch.
	 */
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID, long packingNoteID) throws ServerArchipelException;

	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID, long scanType, boolean customerEUT) throws ServerArchipelException;

	/**
	 * Takes both the packing note and the unique item.
	 */
	public void deleteDeliveryscanDuplicates(long packingNoteID, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Selects by business unit and work order, plus the boolean value3.
	 */
	public ArrayList<DeliveryScan> getDeliveryScansForWorkOrder(long businessUnitID, long workOrderID, boolean value3) throws ServerArchipelException;

	/**
	 * Returns a Locker object, not a number.
	 */
	public Locker getNoOfGarmentsInLocker(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for the packing note.
	 */
	public ArrayList getNoOfLockers(long packingNoteID) throws ServerArchipelException;

	/**
	 * Takes a packing note and a unique item and returns a PackingNote.
	 */
	public PackingNote restoreAllForCancelPackingNote(long packingNoteID, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes business unit, packing note and work order ids and returns nothing.
	 */
	public void setDeliveryScansToProcess(long businessUnitID, long packingNoteID, long workOrderID) throws ServerArchipelException;

	/**
	 * The int mode is chosen by the caller; the timestamp comes with the unique item.
	 */
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(long uniqueItemID, Timestamp timestamp, int mode) throws ServerArchipelException;

	/**
	 * Takes an int scan type and a packing note next to the unique item.
	 */
	public void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(long uniqueItemID, int scanType, long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date for the unique item within a business unit.
	 */
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(long uniqueItemID, long businessUnitID) throws ServerArchipelException;

	/**
	 * Keyed by the unique item alone.
	 */
	public boolean isFromStock(long uniqueItemID) throws ServerArchipelException;

	/**
	 * The delivery scans a delivery note is made of: those of the distribution point (or
	 * department, customer) for the route control and date, as the calling dialog selects them.
	 */
	public List<DeliveryScan> getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog,
			boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long shipmentListID, boolean forBatchJobContent,
			Date referenceDate, long internalBusinessUnitID, long internalPlantDepartmentID, int plantDepartmentSelection,
			int deliveryDateSelectionMode, List<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID,
			SelectionCriteria sc, boolean fromOSB, long packingNoteID) throws ServerArchipelException;

	/** The delivery scans of garments (work-order issues) a garment delivery note is made of. */
	public List<DeliveryScan> getDeliveryScansForGarmentDN(long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long processingPlantDepartmentID, Date referenceDate, long internalBusinessUnitID,
			long internalPlantDepartmentID, int plantDepartmentSelection, int deliveryDateSelectionMode, List<Long> deliveryPoints)
			throws ServerArchipelException;

	/** The quantity of the product, size and finishing method really delivered (scanned out) to the wearer employment on the delivery notes. */
	public int getRealDeliveredQty(long wearerEmploymentID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			boolean includeNoCharge, List deliveryNotes) throws ServerArchipelException;

}
