/*
 * Declares wearer-inventory operations beyond IPersistenceDelegate for issuing, returning and
 * converting garments, for loss and depreciation invoicing and credits, and for counts per
 * customer, product, size and finishing method. Date parameters mix java.sql.Date, Timestamp and
 * java.util.Date, so check each signature before passing a value. Every method throws
 * ServerArchipelException.
 */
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

	/**
	 * Takes an ArrayList of wearer inventory ids and returns WearerInventory objects.
	 */
	ArrayList<WearerInventory> fillInfoForWearerInv(ArrayList<Long> wearerInventoriesChargedForLoss) throws ServerArchipelException;
	/**
	 * forFree is a boxed Boolean and the second parameter is typed Object, so null compiles for
	 * both.
	 */
	List<UniqueItemNonPool> getAllInventoriesForDecreaseWithMBYO(WearerInventory wi, Object unused, Boolean forFree) throws ServerArchipelException;
	BusinessUnit getBUOfFirstInventoryLine(long wearerID) throws ServerArchipelException;
	void loadProdSizeFmIDs(WearerInventory wi) throws ServerArchipelException;
	/**
	 * The two updateLossInvoiceLine overloads differ in arity: a call with one list, even an
	 * ArrayList, binds here, while the other also takes reset.
	 */
	int updateLossInvoiceLine(List<WearerInventory> processedLossWearerInventories) throws ServerArchipelException;
	int updateLossInvoiceLine(ArrayList<WearerInventory> wearerInv, boolean reset) throws ServerArchipelException;

	/**
	 * nextBillingDate is a Timestamp, not java.sql.Date; weeksWarnLossCharge is an int count of
	 * weeks.
	 */
	List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Timestamp nextBillingDate, int weeksWarnLossCharge, boolean onlyGiven, List<Long> wearerInventoryIDs, boolean useStay) throws ServerArchipelException;
	/**
	 * Ten parameters, six of them booleans named flag, flag3, flag5 and others; a swapped boolean
	 * still compiles, so match the declared order exactly.
	 */
	List<WearerInventory> getWearerInvToInvoice(long customerID, Timestamp nextBillingDate, boolean flag, Timestamp from, boolean swingSuit, List<Long> wearerInventoryIDs, boolean flag3, boolean useStay, InvoiceLineProduct ilp, boolean flag5) throws ServerArchipelException;

	/**
	 * Takes the processed credits as an ArrayList and the id of the credit invoice header.
	 */
	void updateOpenCredits(ArrayList<WearerInventoryCredit> processedWICredits, long creditInvoiceHeaderID) throws ServerArchipelException;
	int updateQtyToBeReturnedDecreaseMaxForOldWI(long wearerInventoryID, WorkOrderLine workOrderLine, int qty) throws ServerArchipelException;
	/**
	 * Nine parameters with two booleans before workOrderLineID and three after date; a swapped
	 * boolean still compiles.
	 */
	int updateWearerInventoryForIssueWO(long wearerInventoryID, int qty, boolean itemFreeOfCharge, boolean swingSuit, long workOrderLineID, Date date, boolean flag2, boolean activate, boolean lineCompleted) throws ServerArchipelException;
	int updateWearerInventoryForSwingSuitInvoicing(long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList; callers cast each element.
	 */
	ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException;

	/** The active inventory lines of the employment for the product and size. */
	List<WearerInventory> getActiveInventories(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException;

	int countWearerInventoryWithCircInventory(long wearerEmploymentID) throws ServerArchipelException;
	/**
	 * createInfo and storeInfo again match the MappedPD signatures for this type.
	 */
	long createInfo(WearerInventory wi) throws ServerArchipelException;
	ArrayList getAllWInvForRagAfterGracePeriod(Date lossChargeDateTill, long plantID) throws ServerArchipelException;
	WearerInventory getFirstWearerInventory(long wearerID, long productID, long sizeID) throws ServerArchipelException;
	List<WearerInventory> getInfoWearerInventory(long weID) throws ServerArchipelException;
	void storeInfo(WearerInventory wInvWithInfo) throws ServerArchipelException;
	/**
	 * Takes the new active and inactive dates first, then the old ones, all java.sql.Date.
	 */
	int updateInventoriesForGDWearer(long wearerID, Date dateActive, Date dateInactive, Date oldDateActive, Date oldDateInactive) throws ServerArchipelException;
	/**
	 * Three int counts, freeItems, items and replaced, precede three booleans: creditReturn,
	 * returnDecreaseMax and decrease.
	 */
	int updateWearerInventoryForReturnToStockNonUnique(long wearerInventoryID, int freeItems, int items, int replaced, boolean creditReturn, boolean returnDecreaseMax, boolean decrease) throws ServerArchipelException;
	/**
	 * Keyed by uniqueItemID, where the non-unique variant above takes a wearer inventory id; four
	 * booleans follow.
	 */
	int updateWearerInventoryForReturnToStock(long uniqueItemID, boolean replaced, boolean decreased, boolean free, boolean credit) throws ServerArchipelException;

	/**
	 * The third argument is the target size, sizeToConvertTo.
	 */
	WearerInventory getWearerInventory(long wearerEmploymentID, long productID, long sizeToConvertTo) throws ServerArchipelException;

	/**
	 * createPhaseInWi is the only flag; the destination is a WearerInventory and the source a
	 * DTOPhaseOutWearerInventory.
	 */
	int addWearerInventoryWithProductConversion(WearerInventory destWi, DTOPhaseOutWearerInventory dtoPhaseoutWi, boolean createPhaseInWi) throws ServerArchipelException;
	int deleteWearerInventoryWithoutMaxInvAndCircInv(long newProdID, long newSizeID, long wearerEmploymentID) throws ServerArchipelException;
	int deleteWearerInventory(long wearerInventoryID) throws ServerArchipelException;
	List<Long> getWearerInventoriesForPLPC(long plpcID) throws ServerArchipelException;
	List<Long> getWearerInventoriesForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;
	List<DTOCodeDouble> getWearerInventoryProductsForProductSortGroup(long wearerEmploymentID, String sortGroupCode, Date date) throws ServerArchipelException;
	List<DTOCodeDouble> getWearerInventorySizesForProduct(long wearerEmploymentID, long productID, Date date) throws ServerArchipelException;
	/**
	 * Returns a WearerInventory, not a boolean.
	 */
	WearerInventory hasAlreadyWearerInventory(long productID, long sizeID, long wearerEmploymentID) throws ServerArchipelException;
	void loadFmID(WearerInventory wearerInventory) throws ServerArchipelException;
	int loadRelatedInfoForInvoiceLine(WearerInventory currentWearerInventory, Language plantLanguage) throws ServerArchipelException;
	/**
	 * The date is typed Object, so any value compiles; remove is the last argument.
	 */
	int putAutomaticFlagQuitWearerInventory(Object date, long wearerInventoryID, boolean remove) throws ServerArchipelException;
	void updateEmblem(long wearerInventoryID, long emblemTemplateID) throws ServerArchipelException;
	void updateLossChargeDate(long lossInvoiceLineID, Date date) throws ServerArchipelException;
	/**
	 * Takes the id boxed as Long, where the other methods take long, and the amount as double.
	 */
	int updateQtytoBeReturned(Long wearerInventoryID, boolean replacement, double amount) throws ServerArchipelException;
	/**
	 * Takes a raw List of lines and one java.sql.Date.
	 */
	int updateWearerInventoriesDateInactive(List wiLinesForRagInBatchOrMakeCOG, Date date) throws ServerArchipelException;

	/**
	 * getInCircInventory and getMaxInventory take the same customer and invoice date and each
	 * return an int.
	 */
	int getInCircInventory(long customerID, Date invoiceDate) throws ServerArchipelException;
	/**
	 * getInventoryForCustomerProductSizeFMForImageCare and getInventoryForCustomerProductSizeFM
	 * take the same six parameters; the first returns an int, the second a raw ArrayList.
	 */
	int getInventoryForCustomerProductSizeFMForImageCare(long customerID, long productID, long sizeID, long finishingMethodID, Date date, boolean max) throws ServerArchipelException;
	ArrayList getInventoryForCustomerProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, Date date, boolean max) throws ServerArchipelException;
	int getMaxInventory(long customerID, Date invoiceDate) throws ServerArchipelException;

	/** The garments the customer's wearers have in circulation (or may have, with max) on the date, per product, size and finishing method. */
	List<obvatia.bl.customer.CustomerProdSizeFM> getInventoryPerProductSizeFM(long customerID, Date date, boolean max) throws ServerArchipelException;
	int loadLossChargedQty(long wearerInventoryID, boolean chargeLossBasedOnStay) throws ServerArchipelException;

	/**
	 * Takes and returns ArrayLists of inventory lines, the result raw; endDate is java.sql.Date.
	 */
	ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(ArrayList<WearerInventory> wearerInvInactivePLPC, Date endDate, long customerID, long unused) throws ServerArchipelException;
	/**
	 * Takes the customer's ProductListPerCustomer object next to the lines and the end date.
	 */
	List<WearerInventory> getWearerInventoryToInvoiceDepreciationLoss(List<WearerInventory> wInvLinesDepreciation, Date endDate, long customerID, ProductListPerCustomer plpc) throws ServerArchipelException;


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
