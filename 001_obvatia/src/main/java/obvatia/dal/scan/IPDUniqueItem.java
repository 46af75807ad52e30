/*
 * Declares the persistence contract for UniqueItem. It covers look-ups by ID code or wearer
 * inventory, and ragging and COG conversion over lists of items. It covers charged-for-loss and
 * invoice-line updates over lists of WearerInventory, and updates tied to packing notes and OR
 * packs. It also handles secondary IDs and small record-creating helpers such as return rent,
 * budget transactions and production counts. Many methods take a raw List or return a raw
 * ArrayList, and several parameters are typed Object, so these signatures do not fix the element
 * or value types.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of unique item.
 */
public interface IPDUniqueItem extends IPersistenceDelegate<UniqueItem> {

	/**
	 * Returns an int count scoped to one customer and date, with maxInventory as an extra switch.
	 */
	public int countCOGGarmentsInCirc(long customerID, Date date, boolean maxInventory) throws ServerArchipelException;

	/**
	 * Creates from a UniqueItemNonPool rather than a UniqueItem and returns a long.
	 */
	public long create(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException;

	/**
	 * Three per-wearer-inventory look-ups: the decrease variant takes a quantity and returns a raw
	 * list, the MBYO variant returns UniqueItemNonPool, and the third returns the IUniqueItem
	 * interface type.
	 */
	public ArrayList getAllUniqueItemsPerWearerInvForDecrease(long wearerInventoryID, int quantity) throws ServerArchipelException;

	public ArrayList<UniqueItemNonPool> getAllUniqueItemsPerWearerInvForMBYO(long wearerInventoryID) throws ServerArchipelException;

	public ArrayList<IUniqueItem> getAllUniqueItemsPerWearerInvIncludingRaggedItems(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Ranges arrive as min/max string pairs for product and size codes; uniqueItemIDs is typed
	 * Object, so the implementation sets the shape it accepts.
	 */
	public ArrayList getInfoForMoveStockWithinStockRoom(long fromLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, boolean customerRelated, boolean customerOwned, long relatedCustomerID, Object uniqueItemIDs, long minStockRoomID) throws ServerArchipelException;

	public String getStatusForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	/**
	 * customerOwned is a boxed Boolean, so the type admits null besides true and false, unlike the
	 * primitive flags beside it.
	 */
	public ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long locationID, boolean hideScanned, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomID) throws ServerArchipelException;

	public void loadInfo(UniqueItem uniqueItem) throws ServerArchipelException;

	public void loadInfoForIssue(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException;

	/**
	 * Two COG overloads, both returning Object; the second adds onlyOlder and a date, the same
	 * pair the longer list-based ragInBatch takes.
	 */
	public Object makeCOGFromCompleteSettlement(List list, ReasonCode reasonCode) throws ServerArchipelException;

	public Object makeCOGFromCompleteSettlement(List list, ReasonCode reasonCode, boolean onlyOlder, Date date) throws ServerArchipelException;

	/**
	 * The list-based ragInBatch overloads return a Batch, while the WearerInventory overload below
	 * returns an int.
	 */
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException;

	/** Rags the unique items of a wearer inventory; returns how many were ragged. */
	public int ragInBatch(WearerInventory wearerInventory, ReasonCode reasonCode, RagReason ragReason, ScanProcesses scanProcesses) throws ServerArchipelException;

	/**
	 * Adds onlyOlder, a date, a further boolean and an invoice line ID to the list-based variant.
	 */
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason, boolean onlyOlder, Date date, boolean value2, long invoiceLineID) throws ServerArchipelException;

	/**
	 * Takes a boxed Long, unlike the primitive long IDs that most methods here use.
	 */
	public void remove(Long uniqueItemID) throws ServerArchipelException;

	/**
	 * Returns an int, while the two loss invoice-line updates below return void; quantity is a
	 * double and automaticFlagType an int.
	 */
	public int resetToZeroLossReplacementOrDecreaseInvoiceLineFromSettlement(List<WearerInventory> list, Date date, boolean basedOnStay, double quantity, int automaticFlagType) throws ServerArchipelException;

	public void temporaryWearerInventoryRentStop(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * This method and the next take the same WearerInventory list, date and chargedForLoss flag
	 * and differ only in name.
	 */
	public void updateLossDecreaseInvoiceLine(List<WearerInventory> list, Date date, boolean chargedForLoss) throws ServerArchipelException;

	public void updateLossInvoiceLine(List<WearerInventory> list, Date date, boolean chargedForLoss) throws ServerArchipelException;

	/**
	 * Four packing-note cancel updates: two are keyed by packing note ID and two by note number
	 * plus business unit, and each pair has a unique-item variant and an OR pack variant.
	 */
	public void updateUIforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	public void updateUniqueItemsForCancelPackingNote(long noteNumber, long businessUnitID) throws ServerArchipelException;

	public void updateUniqueORPacksForCancelPackingNote(long noteNumber, long businessUnitID) throws ServerArchipelException;

	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	public boolean existsORPackSterileForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public ArrayList<UniqueItemNonPool> getAllUniqueItemForORPackContent(long orPackID) throws ServerArchipelException;

	/**
	 * The two-argument overload takes only the business unit and ID code; the four-argument one
	 * adds withSecondary and overAllUniqueGarmentID.
	 */
	public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode) throws ServerArchipelException;

	public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode, boolean withSecondary, boolean overAllUniqueGarmentID) throws ServerArchipelException;

	public long getUniqueItemWithoutReplacementWol(long businessUnitID, String idCode, long wearerInventoryID) throws ServerArchipelException;

	public void ragInBatchForMBYO(ReasonCode reasonCode, RagReason ragReason, long wearerInventoryID) throws ServerArchipelException;

	public boolean uniqueItemNonPoolExists(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Generic single-column update; table and column names are passed as strings, and value is a
	 * boxed Long, so the type admits null.
	 */
	public void updateColumn(String tableName, String columnName, long id, Long value) throws ServerArchipelException;

	/**
	 * Returns a Timestamp, while every other update method in this interface returns void.
	 */
	public Timestamp updateReplacementWoForUI(long uniqueItemID, long workOrderLineID) throws ServerArchipelException;

	public void updateUniqueItemORPack(long uniqueItemID) throws ServerArchipelException;

	/**
	 * noteNumber is an int here, while the packing-note cancel updates take it as a long.
	 */
	public void updateUniquePoolItemsDeliveryDate(int noteNumber, Date date) throws ServerArchipelException;

	public boolean isUniqueItemCOG(long uniqueItemID) throws ServerArchipelException;

	public void updateORPackStatus(UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * Takes both the new and the old secondary ID together with the business unit.
	 */
	public void addSecondaryID(long uniqueItemID, String secondaryID, String oldSecondaryID, long businessUnitID) throws ServerArchipelException;

	public String changeUniqueItemIDCode(long uniqueItemID, String newIDCode, boolean secondary) throws ServerArchipelException;

	/**
	 * The created argument is a String rather than a date type; the call also takes a scan ID and
	 * returns a long.
	 */
	public long createWebServiceTransaction(UniqueItem uniqueItem, String created, long scanID) throws ServerArchipelException;

	public ArrayList getAllUIFixedInfoForRagAfterGracePeriod(Date date) throws ServerArchipelException;

	public long getSmartBarcodeMBYOForRagging(ReasonCode reasonCode, RagReason ragReason, long wearerInventoryID) throws ServerArchipelException;

	public ArrayList getUniqueItemsToRag(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public ArrayList loadAllModifications(long uniqueItemID) throws ServerArchipelException;

	public void loadSecondaryIDInfo(UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * scanProcesses is typed Object here, while the wearer-inventory ragInBatch takes
	 * ScanProcesses; the result is a UniqueItem rather than a Batch or a count.
	 */
	public UniqueItem ragUniqueItem(UniqueItemNonPool uniqueItemNonPool, ReasonCode reasonCode, RagReason ragReason, Object scanProcesses, boolean value2, List<Flag> flags) throws ServerArchipelException;

	public void storeInfo(UniqueItem uniqueItem) throws ServerArchipelException;

	public void updateSecondaryIDBU(long uniqueItemID, long businessUnitID) throws ServerArchipelException;

	/**
	 * Each min/max range (product, size, finishing method, wearer number, function) is followed by
	 * an all* switch; these are boolean except allWearerFunctions, which is Object like
	 * customerOwned and onlyActiveWearers.
	 */
	public ArrayList getAllUniqueItemsForConversionItemsOwned(long customerID, long businessUnitID, int convertItems, Object customerOwned, String minProduct, String maxProduct, boolean allProducts, String minSize, String maxSize, boolean allSizes, String minFinMeth, String maxFinMeth, boolean allFinMethods, long minWearerNr, long maxWearerNr, boolean allWearers, String minFunction, String maxFunction, Object allWearerFunctions, Object onlyActiveWearers) throws ServerArchipelException;

	public ArrayList<UniqueItem> getAllUniqueItemsFromMatCarryUnit(Long matCarryUnitID) throws ServerArchipelException;

	public long getFinishingMethodForNonUniqueItem(long nonUniqueItemID) throws ServerArchipelException;

	public ArrayList getItemsForRecordLostCustomer(long customerID) throws ServerArchipelException;

	public String getPrimaryOrSecondaryID(long uniqueItemID, boolean primary) throws ServerArchipelException;

	/**
	 * Looks up by ID code without a business unit, unlike getUniqueItemByIDCode, and returns a
	 * long with four booleans shaping the search.
	 */
	public long getUniqueItemID(String idCode, boolean value, boolean value2, boolean primary, boolean secondary) throws ServerArchipelException;

	public UniqueItem getUniqueItemShortInfoForScanRecord(Long uniqueItemID) throws ServerArchipelException;

	public ArrayList<Long> getUniqueItemsForStatusUpdate(long statusID) throws ServerArchipelException;

	public void updateDistributionPointForDeliverMatFromMatCarryUnit(long uniqueItemID, Long distributionPointID) throws ServerArchipelException;

	/**
	 * uniqueItemID is a boxed Long, stayNr an int and the timestamp a java.sql.Timestamp.
	 */
	public void updateStayStatusAndTimestampForUniqueItems(Long uniqueItemID, int stayNr, Timestamp timestamp) throws ServerArchipelException;

	/** Records the rent the customer keeps paying for an item returned to stock from the date. */
	public void createUniqueItemReturnRent(long uniqueItemID, long customerID, java.sql.Date date, boolean customerRelated) throws ServerArchipelException;

	/** Records the quantity (negative: given back) on the budget of the wearer employment. */
	public void createWearerBudgetTransaction(long wearerEmploymentID, long customerID, int quantity) throws ServerArchipelException;

	/** Records a production count of the product (in-scan or out-scan) for the plant department. */
	public void createOptimaHistory(long productID, double quantity, boolean outScan, long plantDepartmentID, long businessUnitID) throws ServerArchipelException;

	/** The maximum number of washes of the item's product line of its customer; 0 when none. */
	public int getMaxWashes(long uniqueItemID) throws ServerArchipelException;

	/** Removes the emblem from its item. */
	public void removeUniqueItemEmblem(long uniqueItemEmblemID) throws ServerArchipelException;

	/** The highest garment sequence number of the items of the wearer inventory; 0 when none. */
	public int getMaxGarmentSequenceNumber(long wearerInventoryID) throws ServerArchipelException;

}
