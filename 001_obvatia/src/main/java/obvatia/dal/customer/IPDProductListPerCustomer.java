/*
 * Declares the persistence contract for customer product lines (ProductListPerCustomer) on top of
 * the generic delegate. Most lookups key a line by customer, product, size and finishing method,
 * often with a date, and return the line, its id or one of its settings. Others serve soil counts,
 * BM6 factors, copy checks, renewals and loss charging. Several reads come as overloads that add a
 * date, a billing method or flags. Raw ArrayList results leave element types to the
 * implementation, and every method can fail with ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product list per customer objects.
 */
public interface IPDProductListPerCustomer extends IPersistenceDelegate<ProductListPerCustomer> {

	/**
	 * Keyed by customer alone; the raw list carries no element type.
	 */
	ArrayList getActivePLPCForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * The customer's lines ended up to the date, whose articles not returned are charged for loss
	 * (those of linen already charged on an extended loss line of their own left out).
	 */
	ArrayList getEndedPLPCForLoss(long customerID, Date date) throws ServerArchipelException;

	/**
	 * Returns an id rather than the line, looked up by the full customer, product, size and
	 * finishing-method key.
	 */
	long getActiveProductListPerCustomerID(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	/**
	 * Reads factors for one line id; isBM6Customer below takes a customer id instead.
	 */
	FactorsBM6 getBM6CurrentFactors(long plpcID) throws ServerArchipelException;

	boolean isBM6Customer(long customerID) throws ServerArchipelException;

	/**
	 * Returns an int count for the key on a date, narrowed by department and an exactSize flag;
	 * getCirculationInventoryBasedOnActiveSDL returns a long per line id instead.
	 */
	int getCirculatingInventory(long customerID, long departmentID, Date date, long productID, long sizeID, long fmID, boolean exactSize) throws ServerArchipelException;

	long getCirculationInventoryBasedOnActiveSDL(long plpcID) throws ServerArchipelException;

	ArrayList getCollectionForMissingPrices(long customerID, int priceType, Date date) throws ServerArchipelException;

	/**
	 * Takes a plant and a delivery scheme; the InternalCalc form below takes a SoilCount and a
	 * business unit in their place.
	 */
	java.util.List<obvatia.bl.customer.ProductListPerCustomer> getCollectionForSoilCount(long customerID, long departmentID, Date date, long plantID, boolean onlyActive, long deliverySchemeID, boolean fromCleanroomBatch, long processBUID) throws ServerArchipelException;

	java.util.List<obvatia.bl.customer.ProductListPerCustomer> getCollectionForSoilCountInternalCalc(long customerID, long departmentID, Date date, SoilCount soilCount, boolean onlyActive, boolean fromCleanroomBatch, long businessUnitID, boolean internalCalcAndBatchJob) throws ServerArchipelException;

	ArrayList<String> getCustomDescriptions(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	/**
	 * This form takes only the four-part key; the overload below adds a trailing boolean p4.
	 */
	int getDelayedEvenExchangeFromPLPC(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	int getDelayedEvenExchangeFromPLPC(long customerID, long productID, long sizeID, long fmID, boolean p4) throws ServerArchipelException;

	/**
	 * The only read here typed to ContractProduct, and the only one that takes a contract id.
	 */
	ArrayList<ContractProduct> getDummyContractProductsFromPLPC(long customerID, long contractID, boolean onlyActive) throws ServerArchipelException;

	boolean isEasyCareFromPLPC(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	EmblemTemplate getEmblemTemplate(long customerID, long productID, long sizeID) throws ServerArchipelException;

	long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException;

	/**
	 * One of three overloads. This one takes product, size and finishing method as Object; the
	 * next takes them as long with a date; the third adds includeEndedAsCustomerInactive.
	 */
	ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, Object productID, int p2, Object sizeID, Object fmID) throws ServerArchipelException;

	ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, int p2, long sizeID, long fmID, Object date) throws ServerArchipelException;

	/** As the form above, active on the date; with includeEndedAsCustomerInactive also a list that ends on the customer's inactivation date. */
	ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, int p2, long sizeDefinitionID, long finishingMethodID,
			java.util.Date date, boolean includeEndedAsCustomerInactive) throws ServerArchipelException;

	long getFirstProductOfProductListPerCustomer(long customerID) throws ServerArchipelException;

	long getFirstSizeNotStar(long customerID, long productID, long fmID) throws ServerArchipelException;

	/**
	 * The trailing p5 flag is unnamed, so callers pass it by position.
	 */
	int getFixedRentQuantity(Date date, long customerID, long productID, long sizeID, long fmID, boolean p5) throws ServerArchipelException;

	long getHighestFreqDeliverySchemeIdFromSdl(long customerID, long productID, Date date, long sizeID, long fmID, long p5) throws ServerArchipelException;

	/**
	 * Returns a line id as a long rather than the line itself.
	 */
	long getMostRecentInactivePLPC(long customerID, long productID, long sizeID, long fmID, Date date) throws ServerArchipelException;

	/**
	 * Takes the line object together with a customer id and returns a boolean.
	 */
	boolean isNANNumberUnique(ProductListPerCustomer plpc, long customerID) throws ServerArchipelException;

	int getNumberWashesSpecialTreatment(long plpcID) throws ServerArchipelException;

	/**
	 * The overload below adds a reference date; this form has none.
	 */
	int getPLPCBillingMethod(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	int getPLPCBillingMethod(long customerID, long productID, long sizeID, long fmID, Date date) throws ServerArchipelException;

	boolean getPLPCCustomerRelated(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	ArrayList getPLPCFinishingMethods(long customerID, long productID, long sizeID, boolean onlyActive, Date date) throws ServerArchipelException;

	/**
	 * The date is typed Object here, unlike the Date used by most lookups in this interface.
	 */
	ProductListPerCustomer getPLPCRentBU(long customerID, long productID, long sizeID, long fmID, Object date) throws ServerArchipelException;

	/**
	 * Reads a batch for a list of ids; the raw result list carries no element type.
	 */
	ArrayList getPLPCShortInfoForIDs(List<Long> ids) throws ServerArchipelException;

	obvatia.bl.customer.ProductListPerCustomer getPLPCWithFirstFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException;

	ProductListPerCustomer getPLPCWithSameShortCountCode(long customerID, String code, long productID, long sizeID, long fmID) throws ServerArchipelException;

	List getProdContractFinMethCollection(long customerID, long productID, Date date, boolean onlyActive) throws ServerArchipelException;

	ArrayList getProdContractFinMethInPriceListPerCustomer(long customerID, long productID, long priceListCustomerID, long sizeID) throws ServerArchipelException;

	ArrayList getProdContractValidCombinations(long customerID, long productID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Four overloads build up the key: product only, then size and finishing method, then billing
	 * method, then an int and two flags.
	 */
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	/** The row of customerID for productID, sizeID and fmID (-1 any) valid on date, of billing method billingMethod. */
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long fmID, int billingMethod) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long fmID, int p5, boolean p6, boolean p7) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerBasicInfo(Date date, long customerID, long productID, long sizeID, long fmID, boolean p5) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerForResValue(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	/**
	 * Keyed by a UniqueItem instead of the customer, product, size and finishing-method ids.
	 */
	ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date date, UniqueItem ui, int p2, boolean p3, boolean p4) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerLoadInfo(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	ArrayList getProductOverview(long customerID, int custType) throws ServerArchipelException;

	ArrayList getProductsForActiveStockLocations(long customerID) throws ServerArchipelException;

	long getResidualValueSchemeID(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	boolean isSeasonLinkedToSDL(long seasonTypeID) throws ServerArchipelException;

	/**
	 * Filters a list the caller passes in rather than querying by key; both input and output are
	 * typed.
	 */
	List<ProductListPerCustomer> getSoilCountFilteredOnDeliveryScheme(List<ProductListPerCustomer> plpcs, long deliverySchemeID, Date date) throws ServerArchipelException;

	/**
	 * Takes a Customer object rather than a customer id.
	 */
	ArrayList getSoilPLPC(Customer customer, Date date) throws ServerArchipelException;

	long getSpecialSizeID() throws ServerArchipelException;

	int getSpecificPutUpTypeByPLPC(Date date, long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	boolean isSterilizationRequired(long customerID, long productID, long sizeID, long fmID, boolean p4) throws ServerArchipelException;

	int getTypeOfMerchandiseFromPLPC(long plpcID) throws ServerArchipelException;

	/**
	 * Both BM6 recalculation calls take a PLPCBM6 and return nothing.
	 */
	void callBM6RecalculateCircInv(PLPCBM6 bm6) throws ServerArchipelException;

	void callBM6RecalculateStdDeliveryQty(PLPCBM6 bm6) throws ServerArchipelException;

	/**
	 * Four of the five copy checks return an int; checkProductGroupNotDefinedForCopyPLPC returns a
	 * String.
	 */
	int checkActivityNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException;

	int checkCustomerActivityExistForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException;

	int checkProductAlreadyDefinedFMForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException;

	int checkProductAlreadyDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException;

	String checkProductGroupNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * Returns Object, as do removeProductDeliveryDaysWhenNotInCustomerDeliveryDays,
	 * updateForPlantSpecificSettings and updateMinQtyInProductListPerCustomer.
	 */
	Object copyProductDeliveryDaysFromCustomer(long customerID, int typeOfMerchandise) throws ServerArchipelException;

	void disableSoilCountPerProduct(PlantProcess process) throws ServerArchipelException;

	boolean existsNotConvertedPlpc(long customerID, long productID, int billingMethod, long fmID) throws ServerArchipelException;

	boolean existsPLPCForAllowPreWashCustomer(long customerID, boolean filterProduct, boolean filterPLPC) throws ServerArchipelException;

	boolean existsPLPCForAllowPreWashProduct(long productID, boolean filterCustomer, boolean filterPLPC, boolean plpcWithPreWash) throws ServerArchipelException;

	/**
	 * Checks a String location for the customer and line between from and until, with two flags
	 * that shape the check.
	 */
	boolean existsPlpcLocation(long customerID, long plpcID, String location, boolean uniqueLocation, boolean checkCpl, Date from, Date until) throws ServerArchipelException;

	boolean existsPlpcWithSpecificBulkPackingTypeUpdated(long customerID) throws ServerArchipelException;

	boolean existsProductOverview(long customerID, int custType) throws ServerArchipelException;

	void increaseQuantityReturnedWith(long plpcID, int quantity) throws ServerArchipelException;

	ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException;

	ProductListPerCustomer loadPLPForWeb(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	Object removeProductDeliveryDaysWhenNotInCustomerDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Takes both the customer id and the Customer object, and returns String entries.
	 */
	ArrayList<String> runCheckPriceListPerCustomer(long customerID, Customer customer, Date date) throws ServerArchipelException;

	void updateCustomerRelated(long customerID) throws ServerArchipelException;

	Object updateForPlantSpecificSettings(long plantID, long productID, String putUpType, long washProcessID) throws ServerArchipelException;

	Object updateMinQtyInProductListPerCustomer(long customerID, long productID, long sizeID, long fmID, int quantity, Date date) throws ServerArchipelException;

	void updatePLPCRentBusinessUnitForRQA(long customerID, long productID, long sizeID, long businessUnitID) throws ServerArchipelException;

	boolean useChippingRateExchangeCart(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean; the overload below adds checkSize and
	 * checkFinishingMethod flags.
	 */
	int existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException;

	int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkSize, boolean checkFinishingMethod) throws ServerArchipelException;

	/**
	 * Takes a java.sql.Date, unlike the imported java.util.Date that most lookups here use.
	 */
	ProductListPerCustomer getProductListPerCustomerWithMaxImageCare(java.sql.Date date, long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * The product lines to renew: ending within the period (from, to), of the customers with a number
	 * in the range (maxCustomerNo 0 no upper bound), of the products with a code in the range and,
	 * when a cluster range is given, of the customers in a cluster with a code in it (null or empty
	 * bounds are open). Rows of line id, customer number, product code, end date.
	 */
	List<Object[]> getLinesForCPLRenewal(java.sql.Date from, java.sql.Date to, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct,
			String minCluster, String maxCluster) throws ServerArchipelException;

	/** Sets the end date of the product line (null: open ended). */
	void setDateInactive(long plpcID, java.sql.Date dateInactive) throws ServerArchipelException;
}
