/*
 * Declares garment reads and updates as a standalone contract that does not extend the generic
 * delegate. It covers purchase order line lookup, open line counts, wearer assignment,
 * cancellation of replacement lines, and ending or deleting inventories.
 */
package obvatia.dal.garment;

import java.sql.Timestamp;

import obvatia.exceptions.ServerArchipelException;

/**
 * Garment queries and updates that span several tables (work orders, inventory, purchase orders).
 */
public interface IPDGarmentData {

	/**
	 * Takes a header ID plus product, size and quality grade IDs, and returns a long.
	 */
	long findPurchaseOrderLine(long purchaseOrderHeaderID, long productID, long sizeID, long qualityGradeID) throws ServerArchipelException;

	long countOpenWorkOrderLines(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException;

	void updateTempAssignedWearer(long uniqueItemID, long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * Returns an int, taking only a wearer inventory ID.
	 */
	int cancelOpenReplacementLines(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Ending takes a Timestamp for the inactive date; deleting below takes the employment ID
	 * alone.
	 */
	void endInventories(long wearerEmploymentID, Timestamp dateInactive) throws ServerArchipelException;

	void deleteInventories(long wearerEmploymentID) throws ServerArchipelException;
}
