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

	ArrayList getActivePLPCForCustomer(long p0) throws ServerArchipelException;

	/**
	 * The customer's lines ended up to the date, whose articles not returned are charged for loss
	 * (those of linen already charged on an extended loss line of their own left out).
	 */
	ArrayList getEndedPLPCForLoss(long customerID, Date date) throws ServerArchipelException;

	long getActiveProductListPerCustomerID(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	FactorsBM6 getBM6CurrentFactors(long p0) throws ServerArchipelException;

	boolean isBM6Customer(long p0) throws ServerArchipelException;

	int getCirculatingInventory(long p0, long p1, Date p2, long p3, long p4, long p5, boolean p6) throws ServerArchipelException;

	long getCirculationInventoryBasedOnActiveSDL(long p0) throws ServerArchipelException;

	ArrayList getCollectionForMissingPrices(long p0, int p1, Date p2) throws ServerArchipelException;

	java.util.List<obvatia.bl.customer.ProductListPerCustomer> getCollectionForSoilCount(long p0, long p1, Date p2, long p3, boolean p4, long p5, boolean p6, long p7) throws ServerArchipelException;

	java.util.List<obvatia.bl.customer.ProductListPerCustomer> getCollectionForSoilCountInternalCalc(long p0, long p1, Date p2, SoilCount p3, boolean p4, boolean p5, long p6, boolean p7) throws ServerArchipelException;

	ArrayList<String> getCustomDescriptions(Date p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;

	int getDelayedEvenExchangeFromPLPC(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	int getDelayedEvenExchangeFromPLPC(long p0, long p1, long p2, long p3, boolean p4) throws ServerArchipelException;

	ArrayList<ContractProduct> getDummyContractProductsFromPLPC(long p0, long p1, boolean p2) throws ServerArchipelException;

	boolean isEasyCareFromPLPC(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	EmblemTemplate getEmblemTemplate(long p0, long p1, long p2) throws ServerArchipelException;

	long getExistingStandardProduct(long p0, long p1) throws ServerArchipelException;

	ProductListPerCustomer getFirstActiveProductListPerCustomer(long p0, Object p1, int p2, Object p3, Object p4) throws ServerArchipelException;

	ProductListPerCustomer getFirstActiveProductListPerCustomer(long p0, long p1, int p2, long p3, long p4, Object p5) throws ServerArchipelException;

	/** As the form above, active on the date; with includeEndedAsCustomerInactive also a list that ends on the customer's inactivation date. */
	ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, int p2, long sizeDefinitionID, long finishingMethodID,
			java.util.Date date, boolean includeEndedAsCustomerInactive) throws ServerArchipelException;

	long getFirstProductOfProductListPerCustomer(long p0) throws ServerArchipelException;

	long getFirstSizeNotStar(long p0, long p1, long p2) throws ServerArchipelException;

	int getFixedRentQuantity(Date p0, long p1, long p2, long p3, long p4, boolean p5) throws ServerArchipelException;

	long getHighestFreqDeliverySchemeIdFromSdl(long p0, long p1, Date p2, long p3, long p4, long p5) throws ServerArchipelException;

	long getMostRecentInactivePLPC(long p0, long p1, long p2, long p3, Date p4) throws ServerArchipelException;

	boolean isNANNumberUnique(ProductListPerCustomer p0, long p1) throws ServerArchipelException;

	int getNumberWashesSpecialTreatment(long p0) throws ServerArchipelException;

	int getPLPCBillingMethod(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	int getPLPCBillingMethod(long p0, long p1, long p2, long p3, Date p4) throws ServerArchipelException;

	boolean getPLPCCustomerRelated(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	ArrayList getPLPCFinishingMethods(long p0, long p1, long p2, boolean p3, Date p4) throws ServerArchipelException;

	ProductListPerCustomer getPLPCRentBU(long p0, long p1, long p2, long p3, Object p4) throws ServerArchipelException;

	ArrayList getPLPCShortInfoForIDs(List<Long> p0) throws ServerArchipelException;

	obvatia.bl.customer.ProductListPerCustomer getPLPCWithFirstFinishingMethod(long p0, long p1, long p2) throws ServerArchipelException;

	ProductListPerCustomer getPLPCWithSameShortCountCode(long p0, String p1, long p2, long p3, long p4) throws ServerArchipelException;

	List getProdContractFinMethCollection(long p0, long p1, Date p2, boolean p3) throws ServerArchipelException;

	ArrayList getProdContractFinMethInPriceListPerCustomer(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	ArrayList getProdContractValidCombinations(long p0, long p1, boolean p2) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date p0, long p1, long p2) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;

	/** The row of customer p1 for product p2, size p3 and finishing method p4 (-1 any) valid on date p0, of type of merchandise p5. */
	ProductListPerCustomer getProductListPerCustomer(Date p0, long p1, long p2, long p3, long p4, int p5) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date p0, long p1, long p2, long p3, long p4, int p5, boolean p6, boolean p7) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerBasicInfo(Date p0, long p1, long p2, long p3, long p4, boolean p5) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerForResValue(Date p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date p0, UniqueItem p1, int p2, boolean p3, boolean p4) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerLoadInfo(Date p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;

	ArrayList getProductOverview(long p0, int p1) throws ServerArchipelException;

	ArrayList getProductsForActiveStockLocations(long p0) throws ServerArchipelException;

	long getResidualValueSchemeID(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	boolean isSeasonLinkedToSDL(long p0) throws ServerArchipelException;

	List<ProductListPerCustomer> getSoilCountFilteredOnDeliveryScheme(List<ProductListPerCustomer> p0, long p1, Date p2) throws ServerArchipelException;

	ArrayList getSoilPLPC(Customer p0, Date p1) throws ServerArchipelException;

	long getSpecialSizeID() throws ServerArchipelException;

	int getSpecificPutUpTypeByPLPC(Date p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;

	boolean isSterilizationRequired(long p0, long p1, long p2, long p3, boolean p4) throws ServerArchipelException;

	int getTypeOfMerchandiseFromPLPC(long p0) throws ServerArchipelException;

	void callBM6RecalculateCircInv(PLPCBM6 p0) throws ServerArchipelException;

	void callBM6RecalculateStdDeliveryQty(PLPCBM6 p0) throws ServerArchipelException;

	int checkActivityNotDefinedForCopyPLPC(Customer p0, ProductListPerCustomer p1) throws ServerArchipelException;

	int checkCustomerActivityExistForCopyPLPC(Customer p0, ProductListPerCustomer p1) throws ServerArchipelException;

	int checkProductAlreadyDefinedFMForCopyPLPC(Customer p0, ProductListPerCustomer p1) throws ServerArchipelException;

	int checkProductAlreadyDefinedForCopyPLPC(Customer p0, ProductListPerCustomer p1) throws ServerArchipelException;

	String checkProductGroupNotDefinedForCopyPLPC(Customer p0, ProductListPerCustomer p1) throws ServerArchipelException;

	Object copyProductDeliveryDaysFromCustomer(long p0, int p1) throws ServerArchipelException;

	void disableSoilCountPerProduct(PlantProcess p0) throws ServerArchipelException;

	boolean existsNotConvertedPlpc(long p0, long p1, int p2, long p3) throws ServerArchipelException;

	boolean existsPLPCForAllowPreWashCustomer(long p0, boolean p1, boolean p2) throws ServerArchipelException;

	boolean existsPLPCForAllowPreWashProduct(long p0, boolean p1, boolean p2, boolean p3) throws ServerArchipelException;

	boolean existsPlpcLocation(long p0, long p1, String p2, boolean p3, boolean p4, Date p5, Date p6) throws ServerArchipelException;

	boolean existsPlpcWithSpecificBulkPackingTypeUpdated(long p0) throws ServerArchipelException;

	boolean existsProductOverview(long p0, int p1) throws ServerArchipelException;

	void increaseQuantityReturnedWith(long p0, int p1) throws ServerArchipelException;

	ProductListPerCustomer loadPLPCminInfo(long p0) throws ServerArchipelException;

	ProductListPerCustomer loadPLPForWeb(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	Object removeProductDeliveryDaysWhenNotInCustomerDeliveryDays(long p0, int p1) throws ServerArchipelException;

	ArrayList<String> runCheckPriceListPerCustomer(long p0, Customer p1, Date p2) throws ServerArchipelException;

	void updateCustomerRelated(long p0) throws ServerArchipelException;

	Object updateForPlantSpecificSettings(long p0, long p1, String p2, long p3) throws ServerArchipelException;

	Object updateMinQtyInProductListPerCustomer(long p0, long p1, long p2, long p3, int p4, Date p5) throws ServerArchipelException;

	void updatePLPCRentBusinessUnitForRQA(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	boolean useChippingRateExchangeCart(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	int existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException;

	int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkSize, boolean checkFinishingMethod) throws ServerArchipelException;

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
