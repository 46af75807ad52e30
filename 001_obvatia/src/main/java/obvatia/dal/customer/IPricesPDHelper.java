package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Interface for Persistence Layer helper class for Prices related operations
 * of customers, contracts and general price and discount lists.
 */
public interface IPricesPDHelper
{
	/**
	 * Return constant value for missing price of any type
	 */
    int NO_PRICE_FOUND = 1;

    /**
	 * Return constant value for found price of any type
	 */
    int PRICE_FOUND = 2;
    
    /**
	 * Retrieve list of all active price lists of a customer
	 * @param customer    --> Customer by which the filter will be made
	 * @param validTo     --> Date within which the customer's price lists will be selected
	 */
    ArrayList getAllActivePriceLists(Customer customer, int type, Date validTo, boolean includeFuture) throws ServerArchipelException;

    /**
     * Get price for some PersistentObject on a given date, taking the volume into account.
     */
    GenericPrice findPriceWithVolume(int type, PersistentObject object, Date validTo, int volume) throws ServerArchipelException;
    
    /**
	 * Get price for some PersistentObject , on a given date for some price list.
     * @param type --> type of price to be searched for (e.g. DetailedProduct.RENT_PRICE_TYPE)
	 * @param object --> PersistentObject whose price is searched for (e.g. DetailedProduct, etc.)
	 * @param validTo --> date to base price at (e.g. price on some contract or last contract price)
	 */
    GenericPrice findPrice(int type, PersistentObject object, Date validTo, boolean findFirst) throws ServerArchipelException;

    /**
	 * Get price for a PersistentObject on a given date.
     * @param type --> type of price to be searched for (e.g. DetailedProduct.RENT_PRICE_TYPE)
	 * @param object --> PersistentObject whose price is searched for (e.g. DetailedProduct, etc.)
	 * @param validTo --> date to base price at (e.g. price on some contract or last contract price)
	 * @param priceLists --> price lists in which the search is to take place -- can be
	 * CustomerPriceList, ContractPriceList
	 */
    GenericPrice findPriceForPriceLists(int type, ArrayList priceLists, PersistentObject object, Date validTo, boolean findFirst) throws ServerArchipelException;

    /**
	 * Retrieve list of all prices of a given type for some PersistentObject
	 * within the given price lists and date range.
	 */
    ArrayList findAllPrices(int type, ArrayList priceLists, PersistentObject object, Date startDate, Date endDate, boolean findFirst) throws ServerArchipelException;
    
    /**
	 * Get price for some PersistentObject , on a given date for some price list,
     * and another price for the same object on some future date for the same price list.
     * @param type --> type of price to be searched for (e.g. DetailedProduct.RENT_PRICE_TYPE)
	 * @param object --> PersistentObject whose price is searched for (e.g. DetailedProduct, etc.)
	 * @param validTo --> date to base price at (e.g. price on some contract or last contract price)
	 */
    GenericPrice findFuturePrice(int type, ArrayList priceLists, PersistentObject object, Date validTo, boolean findFirst, Date futureDate) throws ServerArchipelException;

    /**
     * Find the repair price of a repair type for a customer.
     */
    GenericRepairPrice findRepairPrice(ArrayList priceLists, RepairType repairType, Customer customer, Date validTo) throws ServerArchipelException;

    /**
     * Find discount of a given type for some PersistentObject valid on a given date.
     * @param type --> discount type of the discount to be found
     * @param object --> PersistentObject whose discount is searched for (e.g. DetailedProduct, etc.)
     * @param validTo --> date to base search at (e.g. discount on some contract or last contract discount)
     */
    GenericDiscount findDiscount(int type, PersistentObject object, Date validTo) throws ServerArchipelException;

    /**
     * Find discount of a given type for some PersistentObject valid on a given date.
     * @param type --> discount type of the discount to be found
     * @param object --> PersistentObject whose discount is searched for (e.g. DetailedProduct, etc.)
     * @param validTo --> date to base search at (e.g. discount on some contract or last contract discount)
     */
    GenericDiscount findDiscount(int type, ArrayList discountLists, PersistentObject object, Date validTo) throws ServerArchipelException;

    /**
     * Find discount of a given type for some PersistentObject valid on a given date.
     * @param type --> discount type of the discount to be found
     * @param object --> PersistentObject whose discount is searched for (e.g. DetailedProduct, etc.)
     * @param validTo --> date to base search at (e.g. discount on some contract or last contract discount)
     */
    GenericDiscount findDiscount(int type, ArrayList discountLists, PersistentObject object, Date validTo, boolean findFirst) throws ServerArchipelException;
  
    /**
	 * Find a changes per week rent price for a product, size and billing group on a date,
	 * together with a price on a future date.
     */
    GenericRentPrice findChangesPerWeekFuturePrice(int priceType, int wday, long productId, long sizeId, long billingGroupId, long categoryId, Date toDate, ArrayList priceLists,Date futureDate)throws ServerArchipelException;

    /**
	 * Retrieve list of changes per week prices for a product list.
     */
    ArrayList findChangesPerWeekPrices(ProductListPerCustomer productList, Date endDate, boolean includeExpired, boolean includeFuture)
                                                                             throws ServerArchipelException;

    /**
	 * Retrieve list of all customer changes per week prices for a product list.
     */
    ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer productList) throws ServerArchipelException;
    
    /**
     * Find the price of a product for a customer on a given date.
     * 
     * @param customerId   -> customerId
     * @param productId    -> productId
     * @param accountDate  -> accounting date
     * @return double
     */
    double findCustomerProductPrice(long customerId, long productId, Date accountDate) throws ServerArchipelException;

    /**
	 * Retrieve list of changes per week prices for a product, size and billing group
	 * within a date range.
     */
    ArrayList findChangesPerWeekPriceByStartDate(int priceType, int wday, long productId, long sizeId, long billingGroupId, long categoryId, Date fromDate, Date toDate, boolean findFirst) throws ServerArchipelException;
    
    /**
     * Find a changes per week rent price for a product, size and billing group on a date.
     */
     GenericRentPrice findChangesPerWeekPrice(int type, int wday, long productId, long sizeId, long billingGroupId, long categoryId, Date toDate, boolean includeExpired, boolean includeFuture, boolean checkValidity) throws ServerArchipelException;

    /**
     * Find wash prices for a product list, limited by date.
     */
    ArrayList findWashPrices(ArrayList priceLists, ProductListPerCustomer productList, Date validTo) throws ServerArchipelException;
    
    ArrayList findWashPrices(ProductListPerCustomer productList, Date validTo) throws ServerArchipelException;

    /**
     * Returns a Hashtable rather than a single value. The date parameter means the priorities are
     * looked up for that date, so callers should pass the same date they use for the price search
     * they rank.
     */
    Hashtable getSpecificPriceListPriorities(long customerId, Date date) throws ServerArchipelException;
    /**
     * Discount-list counterpart of getSpecificPriceListPriorities, taking the same customer id and
     * date arguments.
     */
    Hashtable getSpecificDiscountListPriorities(long customerId, Date date) throws ServerArchipelException;

    /**
     * Save prices of a given type for a customer or contract.
     */
    <T extends GenericPrice> void saveAllCustomerPrices(int priceType, PersistentObject object, List<T> prices) throws ServerArchipelException;
    
    /**
     * Save prices of a given type for a customer or contract.
     */
    <T extends GenericPrice> void saveAllCustomerPrices(int priceType, PersistentObject object, List<T> prices, boolean includeUnmatched) throws ServerArchipelException;
    
    /**
     * Retrieve all prices of a given type for a customer or contract.
     */
    ArrayList getAllCustomerPrices(int priceType, PersistentObject object) throws ServerArchipelException;
    
    /**
     * Save discounts of a given type for a customer or contract.
     */
    void saveAllCustomerDiscounts(int discountType, PersistentObject object, List discounts) throws ServerArchipelException;
    
    /**
     * Retrieve all discounts of a given type for a customer or contract.
     */
    ArrayList getAllCustomerDiscounts(int discountType, PersistentObject object) throws ServerArchipelException;
    
    /**
     * Retrieve budget protection prices for a customer or contract.
     */
    ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject object, int priceTypeId) throws ServerArchipelException;

    /**
     * Delete a customer discount.
     */
    public void deleteCustomerDiscount(int discountType, GenericDiscount discount) throws ServerArchipelException;

    /**
     * Delete a customer price.
     */
    public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException;

    /**
     * Returns a plain int priority for one price type. The pair of Hashtable methods above covers
     * every list at once.
     */
    public int getSpecificPriceListPriority(long customerId, int priceTypeId, Date date) throws ServerArchipelException;
    
    /**
     * Overload that adds a String code argument on top of customer, price type and date. The
     * shorter overload takes no such code.
     */
    public int getSpecificPriceListPriority(long customerId, int priceTypeId, Date date, String wCode) throws ServerArchipelException;
    
    /**
     * Declared to return a PersistentObject rather than a GenericPrice, so callers must check the
     * runtime type of the result before casting. The priceType argument selects which wash price
     * type is looked up.
     */
    public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer productList, Date validTo, boolean setTotal, boolean useStockArticle, boolean useMinDiff, int priceType) throws ServerArchipelException;

    /**
     * Overload without the useDefault flag; the longer overload below is the one that takes that
     * flag explicitly.
     */
    public GenericWashPrice findWashPrice(int priceType, long customerId, long productId, long sizeId, long billingGroupId, Date date, long washMethodId) throws ServerArchipelException;

    /**
     * Identifies the item by separate product, size and billing group ids plus a wash method id,
     * rather than by a ProductListPerCustomer.
     */
    public GenericWashPrice findWashPrice(int priceType, long customerId, long productId, long sizeId, long billingGroupId, Date date, boolean useDefault, long washMethodId) throws ServerArchipelException;

    /**
     * The argument order here is useStockArticle before setTotal. Several neighbouring methods use
     * the opposite order, so swapping two booleans compiles silently.
     */
    public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer productList, Date date, boolean useStockArticle, boolean setTotal, boolean useMinDiff) throws ServerArchipelException;

    public GenericRepairPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date, boolean useMinDiff) throws ServerArchipelException;

    /**
     * Like findCustomerWashPriceDiscount, this returns a PersistentObject, so the concrete result
     * type must be checked before use.
     */
    public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine templateLine, Date date, boolean useMinDiff) throws ServerArchipelException;
    
    /**
     * Takes both a PersistentObject and a weighing category, while the customer variant below
     * takes only the category.
     */
    public PersistentObject findGeneralWeightPriceDiscount(PersistentObject object, WeighingCategoryPerCustomer category, Date validTo, boolean setTotal, boolean useStockArticle) throws ServerArchipelException;
    
    public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer category, Date validTo, boolean setTotal, boolean useStockArticle) throws ServerArchipelException;
    
    /**
     * Returns a PersistentObject; callers must inspect the runtime type of the result.
     */
    public PersistentObject findWearerPrice(WearerEmployment wearerEmployment, WearerInventory wearerInventory, Date validTo, boolean useMinDiff) throws ServerArchipelException;

    public ArrayList getProductsForPriceUpdateGPL(int priceType,int priceUpdateListType,boolean allPriceIndexCodes,String fromPriceIndexCode,String toPriceIndexCode,boolean allPriceList,String fromPriceCode,String toPriceCode,boolean allProductGroups,boolean allProducts,boolean allSizes,boolean allFinishingMethods,boolean allWeighingCategories,boolean allRepairTypes,boolean allChanges,boolean allSpecialCharges,String fromProductGroupCode,String toProductGroupCode,String fromProductCode,String toProductCode,String fromSizeCode,String toSizeCode,String fromFinishingMethodCode,String toFinishingMethodCode,String fromWeighingCategoryCode,String toWeighingCategoryCode,long fromChanges,long toChanges,long fromFrequency,long toFrequency,String fromRepairTypeCode,String toRepairTypeCode,String fromSpecialChargeCode,String toSpecialChargeCode,boolean applyCurrency,long currencyID, boolean allChains, String fromChainCode, String toChainCode, Date startDate, Date undoPriceUpdateDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException;
    /**
     * Returns an int and takes a GenericPrice argument alongside the search keys. The rowIndex
     * parameter is the only difference from the overload below.
     */
    public int getLastPriceForUpdateGPL(long generalPriceListId,long productId,long sizeId,long finishingMethodId,boolean onDate,GenericPrice price,int priceType,int priceUpdateListType,boolean applyCurrency,long currencyId,Date date,int rowIndex) throws ServerArchipelException;
    /**
     * Same as the previous overload without rowIndex.
     */
    public int getLastPriceForUpdateGPL(long generalPriceListId,long productId,long sizeId,long finishingMethodId,boolean onDate,GenericPrice price,int priceType,int priceUpdateListType,boolean applyCurrency,long currencyId,Date date) throws ServerArchipelException;
    
    public ArrayList getCustomersForPriceUpdate(long businessUnitId,boolean allMarketSegments,String fromMarketSegmentCode,String toMarketSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, boolean applyCurrency, long currencyId, Date startDate, boolean moreTypes, boolean allPriceIndexCodes, String priceIndexCode, int priceType) throws ServerArchipelException;

    public ArrayList getProductsForPriceUpdatePLPC(
long customerId,int priceType,int listType,boolean allProductGroups,boolean allProducts,boolean allSizes,boolean allFinishingMethods,boolean allWeighingCategories,boolean allRepairTypes,boolean allSpecialCharges,boolean allWearerFunctions,String fromProductGroupCode,String toProductGroupCode,String fromProductCode,String toProductCode,String fromSizeCode,String toSizeCode,String fromFinishingMethodCode,String toFinishingMethodCode,String fromWeighingCategoryCode,String toWeighingCategoryCode,long fromChanges,long toChanges,long fromFrequency,long toFrequency,String fromRepairTypeCode,String toRepairTypeCode, String fromSpecialChargeCode,String toSpecialChargeCode,String fromWearerFunctionCode,String toWearerFunctionCode, Date startDate, boolean includeInactive, Date undoPriceUpdateDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException;
    /**
     * Returns a count as an int. The pAdditional flag is part of the selection.
     */
    public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer pPLPC, boolean pAdditional) throws ServerArchipelException;

    /**
     * Reports whether a wash COG price is defined; the three getAll...WithCOGPrice methods below
     * narrow from product to size to finishing method.
     */
    public boolean isWashCOGPriceDefined() throws ServerArchipelException;
    public List<Product> getAllProductsWithCOGPrice(long customerId, boolean plpc) throws ServerArchipelException;
    /**
     * Takes a product id and returns sizes; pair it with getAllFinMethodsWithCOGPrice, which also
     * needs the chosen size id.
     */
    public ArrayList getAllSizesWithCOGPrice(long product_id) throws ServerArchipelException;
    public ArrayList getAllFinMethodsWithCOGPrice(long product_id, long size_id) throws ServerArchipelException;
    /**
     * Instance-level setter with no throws clause. It changes state on the helper, so it affects
     * every later call made through the same instance.
     */
    public void setWashCOGPriceSeparate(boolean separate);
    
    /**
     * The includeInactive flag widens the result beyond active price lists for the given date
     * range.
     */
    public ArrayList getAllChangingDaysForPriceLists(Customer customer, Date fromDate, Date toDate, boolean includeInactive) throws ServerArchipelException;
    
    /**
     * Combines a from/to range with an invoicing frequency. The futureDate argument sits alongside
     * the useFuturePrice flag, so both must be supplied together.
     */
    public ArrayList findInvFreqRelatedPrice(ArrayList priceLists, ProductListPerCustomer productList, Date fromDate, Date toDate, int invFreq, boolean includeExpired, boolean includeFuture, boolean findFirst, boolean useFuturePrice, Date futureDate) throws ServerArchipelException;
    
    GenericPrice findCustomerImageCarePrice(ProductListPerCustomer productList, Date date, boolean setTotal, boolean useStockArticle) throws ServerArchipelException;
    
    /**
     * Searches by raw ids plus an isImageCare flag instead of a ProductListPerCustomer.
     */
    GenericPrice findInsurancePrice(long customer_id, long product_id, long size_id, long bill_group_id, Date date, boolean isImageCare) throws ServerArchipelException;

    /**
     * The argument order is startDate, findFirst, endDate, which differs from findAllPrices, where
     * both dates precede findFirst.
     */
    public ArrayList findAllCustomerPrices(int priceType, PersistentObject object, Date startDate, boolean findFirst, Date endDate) throws ServerArchipelException;

    public GenericDiscount findCustomerDiscount(int discountType, PersistentObject object, Date date) throws ServerArchipelException;

    /**
     * Returns a list, unlike findCustomerRentPriceDiscount, which returns a single
     * PersistentObject. pStartDate is a second date alongside pDate.
     */
    public ArrayList findAllCustomerRentPriceDiscount(ProductListPerCustomer pPLPC, Date pDate, boolean pSetTotal, boolean pUseStockArticle, boolean pUseMinDiff, Date pStartDate) throws ServerArchipelException;
    
    /**
     * Overload of findCustomerWashPriceDiscount with a second date and no setTotal or useMinDiff
     * flags. It returns an ArrayList instead of a single PersistentObject.
     */
    public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer pPLPC, Date pDate, boolean pUseStockArticle, int priceType, Date endDate) throws ServerArchipelException;
    
    /**
     * Takes a product id in addition to the product list, so the product searched for can differ
     * from the list's own product.
     */
    public GenericPrice findSalesPrice(long product_id, ProductListPerCustomer pPLPC, Date pDate, Date endDate) throws ServerArchipelException;
    
    public ArrayList<GenericPrice> findAllSalesPrices(ProductListPerCustomer pPLPC, Date pDate) throws ServerArchipelException;

    /**
     * Searches within explicitly given price lists. The customer variant below chooses its own
     * lists and adds findFirst.
     */
    public GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge specialCharge, Customer customer, Date validTo) throws ServerArchipelException;
    public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date validTo, boolean findFirst) throws ServerArchipelException;
	/**
	 * Restricted to a single GeneralPriceList; no customer is involved.
	 */
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList priceList, SpecialCharge specialCharge, Date validTo) throws ServerArchipelException;

    ArrayList getAllCustomerLoanPrices(ProductListPerCustomer pPLPC) throws ServerArchipelException;
	
	GenericPrice findCustomerResidentialRentPrice(ResidentialRent residentialRent, Date date) throws ServerArchipelException;
	
	/**
	 * Loads price lists for one customer, price type and product as of the subscription date.
	 */
	public ArrayList loadBothPricelists(long pCustomerId, int pPriceTypeId, long pProductId, Date pSubscriptionDate) throws ServerArchipelException;
	
	public ArrayList<GenericPrice> getAllCustomerReplacementSalesPrice(ProductListPerCustomer pPLPC, boolean pUseStockArticle) throws ServerArchipelException;
	
	public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean setTotal, boolean useStockArticle) throws ServerArchipelException;

    /**
     * Takes ids in product, size, billing group, customer order, which differs from
     * findInsurancePrice, where customer id comes first.
     */
    public GenericPrice findPLPCInsurancePriceForInvoiceLines(long pProductId, long pSizeId, long pBillingGroupId, long pCustomerId, Date pSubscriptionDate) throws ServerArchipelException;

	/**
	 * Searches one given GeneralPriceList. findAllGeneralPrices below takes the list as a generic
	 * PersistentObject and a date range.
	 */
	GenericPrice findGeneralPrice(int priceTypeId, GeneralPriceList priceList, PersistentObject object, Date date, boolean setTotal, boolean useStockArticle) throws ServerArchipelException;

	ArrayList findAllGeneralPrices(int priceTypeId, PersistentObject object, PersistentObject priceList, Date fromDate, Date toDate, boolean setTotal, boolean useStockArticle) throws ServerArchipelException;

	GenericDiscount findGeneralDiscount(int discountTypeId, GeneralDiscountList generalDiscountList, PersistentObject object, Date date) throws ServerArchipelException;

	/**
	 * The clearSpecialPrices flag controls whether special prices are also removed along with the
	 * general prices and discounts.
	 */
	void deleteGeneralPriceDiscount(int priceTypeId, PersistentObject object, boolean clearSpecialPrices) throws ServerArchipelException;

	/**
	 * Setter with no throws clause that stores a PlantProcess on the helper instance for later
	 * calls.
	 */
	void setPlantProcess(PlantProcess plantProcess);

	/**
	 * Keyed by a budget protection flag id rather than a price type.
	 */
	GenericPrice findBudgetProtectionPrice(long customerId, long productId, long sizeId, int budgetProtectionFlagId, Date validTo) throws ServerArchipelException;

    public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Declared void; it fills results in place using the passed price lists and product list. The
     * considerMinPrice flag exists only on the rent variant, not on sales or replacement.
     */
    void fillRentSpecialSizePrices(ArrayList primaryPriceLists, ProductListPerCustomer pPLPC, Date validTo, boolean considerMinPrice) throws ServerArchipelException;

    void fillSalesSpecialSizePrices(ArrayList primaryPriceLists, ProductListPerCustomer pPLPC, Date validTo) throws ServerArchipelException;

    void fillReplacementSpecialSizePrices(ArrayList primaryPriceLists, ProductListPerCustomer pPLPC, Date validTo) throws ServerArchipelException;

    /**
     * Compares a caller-supplied currentPrice for the given rent price type and date, and returns
     * only a boolean.
     */
    public boolean isSpecialPrice(ProductListPerCustomer productList, Date date, double currentPrice, int rentPriceTypeId) throws ServerArchipelException;
    
    public GenericRentPrice findRentPrice(ProductListPerCustomer productList, Date toDate) throws ServerArchipelException;

    /**
     * Declared void; it works by updating the passed price from the object.
     */
    public void setSizeBillingGroup(PersistentObject object, GenericPrice price) throws ServerArchipelException;

    /**
     * The rent, sales and replacement create methods each take the product list plus one
     * already-built price of the matching type.
     */
    public void createSpecialCustomerRentPrices(ProductListPerCustomer productList, CustomerRentPrice customerRentPrice) throws ServerArchipelException;

    public void createSpecialCustomerSalesPrices(ProductListPerCustomer productList, CustomerSalesPrice newCustomerSalesPrice) throws ServerArchipelException;

    public void createSpecialCustomerReplacementPrices(ProductListPerCustomer pPLPC, CustomerReplacementPrice replacementPrice) throws ServerArchipelException;

    /**
     * Check whether the special rent price should be charged for the customer.
     * @param customerId
     */
    public boolean shouldChargeSpecialRentPrice(long customerId) throws ServerArchipelException ;

    /**
     * Save general prices as prices of a contract.
     *
     * @param contract -- Contract that the prices will be placed in
     * @param type -- PriceType for determining the price type of the prices
     * @return the contract price list of the saved prices
     */
    public ContractPriceList saveAllGeneralContractPrices(int type, Contract contract, List generalPrices) throws ServerArchipelException;

    /**
     * Lists the prices attached to one contract special charge.
     */
    ArrayList getAllContractSpecialChargePrices(ContractSpecialCharge contractCharge) throws ServerArchipelException;

    /**
     * The validFrom date is passed as a String here, while most methods in this interface take
     * java.sql.Date.
     */
    ArrayList getAllActiveGeneralPriceLists(String validFrom, int type) throws ServerArchipelException;

	/**
	 * Looks up by both a code String and a SpecialCharge object.
	 */
	GenericSpecialChargePrice getContractGeneraSpecialChargelPrice(String specialChargeCode, SpecialCharge specialCharge) throws ServerArchipelException;
	
	/**
	 * Returns a PersistentObject, which callers must type-check. pFindDiscount, pUseFuturePrice
	 * and pCheckValidity are three independent flags.
	 */
	PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer pPLPC, Date pDate, boolean pSetTotal, boolean pUseStockArticle, boolean pUseMinDiff, 
			boolean pFindDiscount, boolean pUseFuturePrice, boolean pCheckValidity) throws ServerArchipelException;

	/**
	 * findPriceDiscount is the last argument, after setTotal and useStockArticle.
	 */
	GenericPrice findCustomerPrice(int priceTypeId, PersistentObject productObject, Date date, boolean setTotal, boolean useStockArticle, boolean findPriceDiscount) throws ServerArchipelException;

    /**
     * All inputs arrive bundled in one DTO. The result is a CustomerRentPrice.
     */
    CustomerRentPrice calculateCustomerChangesPerWeekRentPrice(DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter dto) throws ServerArchipelException;
}
