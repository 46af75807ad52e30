package obvatia.dal.garment;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Language;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import java.sql.Date;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WorkOrderLine;
import java.sql.Timestamp;
import obvatia.bl.billing.InvoiceLineProduct;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WearerInventory rows.
 */
public interface IPDWearerInventory extends IPersistenceDelegate<WearerInventory> {

	ArrayList<WearerInventory> fillInfoForWearerInv(ArrayList<Long> wearerInventoriesChargedForLoss) throws ServerArchipelException;
	List<UniqueItemNonPool> getAllInventoriesForDecreaseWithMBYO(WearerInventory wi, Object object, Boolean forFree) throws ServerArchipelException;
	BusinessUnit getBUOfFirstInventoryLine(long wearerID) throws ServerArchipelException;
	void loadProdSizeFmIDs(WearerInventory wi) throws ServerArchipelException;
	int updateLossInvoiceLine(List<WearerInventory> processedLossWearerInventories) throws ServerArchipelException;
	int updateLossInvoiceLine(ArrayList<WearerInventory> wearerInv, boolean flag) throws ServerArchipelException;

	List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Timestamp nextBillingDate, int weeksWarnLossCharge, boolean flag, List<Long> wearerInventoryIDs, boolean flag2) throws ServerArchipelException;
	List<WearerInventory> getWearerInvToInvoice(long customerID, Timestamp nextBillingDate, boolean flag, Timestamp timestamp, boolean flag2, List<Long> wearerInventoryIDs, boolean flag3, boolean flag4, InvoiceLineProduct ilp, boolean flag5) throws ServerArchipelException;

	void updateOpenCredits(ArrayList<WearerInventoryCredit> processedWICredits, long iD) throws ServerArchipelException;
	int updateQtyToBeReturnedDecreaseMaxForOldWI(long iD, WorkOrderLine workOrderLine, int value) throws ServerArchipelException;
	int updateWearerInventoryForIssueWO(long iD, int value, boolean itemFreeOfCharge, boolean flag, long id, Date date, boolean flag2, boolean flag3, boolean flag4) throws ServerArchipelException;
	int updateWearerInventoryForSwingSuitInvoicing(long iD) throws ServerArchipelException;

	ArrayList loadAllModifications(long iD) throws ServerArchipelException;

	/** The active inventory lines of the employment for the product and size. */
	List<WearerInventory> getActiveInventories(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException;

	int countWearerInventoryWithCircInventory(long iD) throws ServerArchipelException;
	long createInfo(WearerInventory wi) throws ServerArchipelException;
	ArrayList getAllWInvForRagAfterGracePeriod(Date lossChargeDateTill, long id) throws ServerArchipelException;
	WearerInventory getFirstWearerInventory(long wearerID, long id, long id2) throws ServerArchipelException;
	List<WearerInventory> getInfoWearerInventory(long weID) throws ServerArchipelException;
	void storeInfo(WearerInventory wInvWithInfo) throws ServerArchipelException;
	int updateInventoriesForGDWearer(long iD, Date dateActive, Date dateInactive, Date dateActiveWearer, Date date) throws ServerArchipelException;
	int updateWearerInventoryForReturnToStockNonUnique(long iD, int freeItems, int items, int replaced, boolean creditReturn, boolean returnDecreaseMax, boolean flag) throws ServerArchipelException;
	int updateWearerInventoryForReturnToStock(long iD, boolean flag, boolean flag2, boolean flag3, boolean flag4) throws ServerArchipelException;

	WearerInventory getWearerInventory(long iD, long id, long sizeToConvertTo) throws ServerArchipelException;

	int addWearerInventoryWithProductConversion(WearerInventory destWi, DTOPhaseOutWearerInventory dtoPhaseoutWi, boolean createPhaseInWi) throws ServerArchipelException;
	int deleteWearerInventoryWithoutMaxInvAndCircInv(long newProdID, long newSizeID, long iD) throws ServerArchipelException;
	int deleteWearerInventory(long iD) throws ServerArchipelException;
	List<Long> getWearerInventoriesForPLPC(long iD) throws ServerArchipelException;
	List<Long> getWearerInventoriesForWearerEmployment(long iD) throws ServerArchipelException;
	List<DTOCodeDouble> getWearerInventoryProductsForProductSortGroup(long id, String text, Date date) throws ServerArchipelException;
	List<DTOCodeDouble> getWearerInventorySizesForProduct(long id, long id2, Date date) throws ServerArchipelException;
	WearerInventory hasAlreadyWearerInventory(long iD, long id, long id2) throws ServerArchipelException;
	void loadFmID(WearerInventory wearerInventory) throws ServerArchipelException;
	int loadRelatedInfoForInvoiceLine(WearerInventory currentWearerInventory, Language plantLanguage) throws ServerArchipelException;
	int putAutomaticFlagQuitWearerInventory(Object object, long id, boolean flag) throws ServerArchipelException;
	void updateEmblem(long iD, long id) throws ServerArchipelException;
	void updateLossChargeDate(long iD, Date date) throws ServerArchipelException;
	int updateQtytoBeReturned(Long wearerInventoryID, boolean flag, double amount) throws ServerArchipelException;
	int updateWearerInventoriesDateInactive(List wiLinesForRagInBatchOrMakeCOG, Date date) throws ServerArchipelException;

	int getInCircInventory(long iD, Date invoiceDate) throws ServerArchipelException;
	int getInventoryForCustomerProductSizeFMForImageCare(long iD, long id, long id2, long id3, Date date, boolean flag) throws ServerArchipelException;
	ArrayList getInventoryForCustomerProductSizeFM(long iD, long id, long id2, long id3, Date date, boolean flag) throws ServerArchipelException;
	int getMaxInventory(long iD, Date invoiceDate) throws ServerArchipelException;

	/** The garments the customer's wearers have in circulation (or may have, with max) on the date, per product, size and finishing method. */
	List<obvatia.bl.customer.CustomerProdSizeFM> getInventoryPerProductSizeFM(long customerID, Date date, boolean max) throws ServerArchipelException;
	int loadLossChargedQty(long iD, boolean chargeLossBasedOnStay) throws ServerArchipelException;

	ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(ArrayList<WearerInventory> wearerInvInactivePLPC, Date endDate, long id, long id2) throws ServerArchipelException;
	List<WearerInventory> getWearerInventoryToInvoiceDepreciationLoss(List<WearerInventory> wInvLinesDepreciation, Date endDate, long iD, ProductListPerCustomer plpc) throws ServerArchipelException;


	/** The inventories of the customer's wearers active on the date with garments in circulation, by wearer employment. */
	List<WearerInventory> getWearerInvForWash(long customerID, java.util.Date date) throws ServerArchipelException;

	/** The customer's inventory lines rented on the date (line and wearer active), ordered by employment. */
	List<WearerInventory> getWearerInvForRent(long customerID, java.util.Date date) throws ServerArchipelException;

	/**
	 * The customer's inventory lines ended (line or wearer inactive) or flagged for replacement or
	 * decrease up to the date, with garments not returned and not yet charged for loss.
	 */
	List<WearerInventory> getOldWearerInvForLoss(long customerID, java.util.Date date) throws ServerArchipelException;

	/**
	 * The customer's wearer inventory lines of an article whose product list line ended up to the
	 * date, with garments not returned and not yet charged for loss.
	 */
	List<WearerInventory> getWearerInvOfEndedPLPCForLoss(long customerID, java.util.Date date) throws ServerArchipelException;
}
