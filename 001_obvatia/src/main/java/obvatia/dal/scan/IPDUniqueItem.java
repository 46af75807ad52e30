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

	public int countCOGGarmentsInCirc(long customerID, Date date, boolean maxInventory) throws ServerArchipelException;

	public long create(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException;

	public ArrayList getAllUniqueItemsPerWearerInvForDecrease(long value, int value2) throws ServerArchipelException;

	public ArrayList<UniqueItemNonPool> getAllUniqueItemsPerWearerInvForMBYO(long value) throws ServerArchipelException;

	public ArrayList<IUniqueItem> getAllUniqueItemsPerWearerInvIncludingRaggedItems(long value) throws ServerArchipelException;

	public ArrayList getInfoForMoveStockWithinStockRoom(long value, String text, String text2, String text3, String text4, int value2, boolean value3, boolean value4, long value5, Object value6, long value7) throws ServerArchipelException;

	public String getStatusForUniqueItem(long value) throws ServerArchipelException;

	public ArrayList getUniqueItemsForCorrection(long value, long value2, long value3, Boolean value4, long value5, long value6, boolean value7, boolean value8, boolean value9, long value10) throws ServerArchipelException;

	public void loadInfo(UniqueItem uniqueItem) throws ServerArchipelException;

	public void loadInfoForIssue(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException;

	public Object makeCOGFromCompleteSettlement(List list, ReasonCode reasonCode) throws ServerArchipelException;

	public Object makeCOGFromCompleteSettlement(List list, ReasonCode reasonCode, boolean value, Date date) throws ServerArchipelException;

	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException;

	/** Rags the unique items of a wearer inventory; returns how many were ragged. */
	public int ragInBatch(WearerInventory wearerInventory, ReasonCode reasonCode, RagReason ragReason, ScanProcesses scanProcesses) throws ServerArchipelException;

	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason, boolean value, Date date, boolean value2, long value3) throws ServerArchipelException;

	public void remove(Long value) throws ServerArchipelException;

	public int resetToZeroLossReplacementOrDecreaseInvoiceLineFromSettlement(List<WearerInventory> list, Date date, boolean value, double value2, int value3) throws ServerArchipelException;

	public void temporaryWearerInventoryRentStop(PlantProcess plantProcess) throws ServerArchipelException;

	public void updateLossDecreaseInvoiceLine(List<WearerInventory> list, Date date, boolean value) throws ServerArchipelException;

	public void updateLossInvoiceLine(List<WearerInventory> list, Date date, boolean value) throws ServerArchipelException;

	public void updateUIforDeleteDeliveryScansForCancelPackingNote(long value) throws ServerArchipelException;

	public void updateUniqueItemsForCancelPackingNote(long value, long value2) throws ServerArchipelException;

	public void updateUniqueORPacksForCancelPackingNote(long value, long value2) throws ServerArchipelException;

	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long value) throws ServerArchipelException;

	public boolean existsORPackSterileForUniqueItem(long value) throws ServerArchipelException;

	public ArrayList<UniqueItemNonPool> getAllUniqueItemForORPackContent(long value) throws ServerArchipelException;

	public UniqueItem getUniqueItemByIDCode(long value, String text) throws ServerArchipelException;

	public UniqueItem getUniqueItemByIDCode(long value, String text, boolean value2, boolean value3) throws ServerArchipelException;

	public long getUniqueItemWithoutReplacementWol(long value, String text, long value2) throws ServerArchipelException;

	public void ragInBatchForMBYO(ReasonCode reasonCode, RagReason ragReason, long value) throws ServerArchipelException;

	public boolean uniqueItemNonPoolExists(long value) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, Long value2) throws ServerArchipelException;

	public Timestamp updateReplacementWoForUI(long value, long value2) throws ServerArchipelException;

	public void updateUniqueItemORPack(long value) throws ServerArchipelException;

	public void updateUniquePoolItemsDeliveryDate(int value, Date date) throws ServerArchipelException;

	public boolean isUniqueItemCOG(long value) throws ServerArchipelException;

	public void updateORPackStatus(UniqueItem uniqueItem) throws ServerArchipelException;

	public void addSecondaryID(long value, String text, String text2, long value2) throws ServerArchipelException;

	public String changeUniqueItemIDCode(long value, String text, boolean value2) throws ServerArchipelException;

	public long createWebServiceTransaction(UniqueItem uniqueItem, String text, long value) throws ServerArchipelException;

	public ArrayList getAllUIFixedInfoForRagAfterGracePeriod(Date date) throws ServerArchipelException;

	public long getSmartBarcodeMBYOForRagging(ReasonCode reasonCode, RagReason ragReason, long value) throws ServerArchipelException;

	public ArrayList getUniqueItemsToRag(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public ArrayList loadAllModifications(long value) throws ServerArchipelException;

	public void loadSecondaryIDInfo(UniqueItem uniqueItem) throws ServerArchipelException;

	public UniqueItem ragUniqueItem(UniqueItemNonPool uniqueItemNonPool, ReasonCode reasonCode, RagReason ragReason, Object value, boolean value2, List<Flag> list) throws ServerArchipelException;

	public void storeInfo(UniqueItem uniqueItem) throws ServerArchipelException;

	public void updateSecondaryIDBU(long value, long value2) throws ServerArchipelException;

	public ArrayList getAllUniqueItemsForConversionItemsOwned(long value, long value2, int value3, Object value4, String text, String text2, boolean value5, String text3, String text4, boolean value6, String text5, String text6, boolean value7, long value8, long value9, boolean value10, String text7, String text8, Object value11, Object value12) throws ServerArchipelException;

	public ArrayList<UniqueItem> getAllUniqueItemsFromMatCarryUnit(Long value) throws ServerArchipelException;

	public long getFinishingMethodForNonUniqueItem(long value) throws ServerArchipelException;

	public ArrayList getItemsForRecordLostCustomer(long value) throws ServerArchipelException;

	public String getPrimaryOrSecondaryID(long value, boolean value2) throws ServerArchipelException;

	public long getUniqueItemID(String text, boolean value, boolean value2, boolean value3, boolean value4) throws ServerArchipelException;

	public UniqueItem getUniqueItemShortInfoForScanRecord(Long value) throws ServerArchipelException;

	public ArrayList<Long> getUniqueItemsForStatusUpdate(long value) throws ServerArchipelException;

	public void updateDistributionPointForDeliverMatFromMatCarryUnit(long value, Long value2) throws ServerArchipelException;

	public void updateStayStatusAndTimestampForUniqueItems(Long value, int value2, Timestamp timestamp) throws ServerArchipelException;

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
