package obvatia.dal.product;

import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.bpa.response.BPAReturnProductDTO;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.id.ItemDispenseProductDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.product.DTOProductSearchCriteria;
import obvatia.dto.ra.ProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * relation product
 */
public interface IPDProduct extends IPersistenceDelegate<Product> {

    /**
     * Returns a String, so an absent description can only be signalled by null or by the thrown
     * exception; no Optional is involved.
     */
    public String getDescription(long productId, long languageId)
            throws ServerArchipelException;

    /**
     * Get an ArrayList<Product> object for the specified DTOSearchCriteria. One
     * of the following field needs to be set: customer id, configurable
     * customer product id, plpc id, customer alias product id, customer customer
     * product id.
     */
    public ArrayList getProductListPerCustomer(DTOProductSearchCriteria criteria)
            throws ServerArchipelException;

    /**
     * Every getProductListPerCustomer overload returns a raw ArrayList, so callers must cast each
     * element themselves. This one takes a primitive boolean, so the active filter is always
     * applied one way or the other.
     */
    public ArrayList getProductListPerCustomer(long yiCustomerId,
                                               long yiOrganizationId, boolean ybRestrictToSalespoint,
                                               boolean ybActive, ArrayList yvProductGroupList)
            throws ServerArchipelException;

    /**
     * active is a boxed Boolean, unlike the primitive flag in the overload above, so callers can
     * pass null here. The two type-id lists are raw ArrayLists, so their element type is not
     * checked at compile time.
     */
    public ArrayList getProductListPerCustomer(long customerId,
                                               long organizationId, Boolean active,
                                               ArrayList productGroupIds, ArrayList productTypeIds,
                                               boolean onlyWebProducts) throws ServerArchipelException;

    /**
     * Same parameters as the overload before it, except the last one is a search String instead of
     * the web-only flag. Passing a string literal versus a boolean literal is what picks this
     * overload.
     */
    public ArrayList getProductListPerCustomer(long yiCustomerId,
                                               long yiOrganizationId, Boolean yoActive,
                                               ArrayList yiProductGroupIds, ArrayList yiProductTypeIds,
                                               String ysSearchBoxInfoProduct) throws ServerArchipelException;

    /**
     * yiFromProductId and yiToProductId are primitive longs, so a range bound cannot be left null;
     * callers must pass concrete ids for both ends.
     */
    public ArrayList getProductListPerCustomer(long yiCustomerId,
                                               long yiOrganizationId, Boolean yoActive,
                                               ArrayList yiProductGroupIds, boolean ybOnlyWebProducts,
                                               boolean ybOnlyValuableItems, long yiFromProductId,
                                               long yiToProductId) throws ServerArchipelException;

    /**
     * Only overload here that filters on a single product group id and an active date.
     * ydActiveDate is java.sql.Date, not java.util.Date, so callers holding a java.util.Date must
     * convert it first.
     */
    public ArrayList getProductListPerCustomer(long yiCustomerId,
                                               long yiOrganizationId, long yiProductGroupId, boolean ybActive,
                                               boolean ybOnlyWebProducts, Date ydActiveDate)
            throws ServerArchipelException;

    /**
     * The getInvoiceBusinessUnit overloads each add one trailing boolean: active, exact product
     * size, then stock. Adding a parameter means adding another overload, and the shorter ones
     * must keep the same meaning.
     */
    public BusinessUnit getInvoiceBusinessUnit(long customerId,
                                               long productId) throws ServerArchipelException;

    /**
     * Adds the active flag to the two-argument form.
     */
    public BusinessUnit getInvoiceBusinessUnit(long customerId,
                                               long productId, boolean active)
            throws ServerArchipelException;

    /**
     * Adds the exact-product-size check on top of the active flag.
     */
    public BusinessUnit getInvoiceBusinessUnit(long yiCustomerId,
                                               long yiProductId, boolean ybActive,
                                               boolean ybCheckExactProductSize)
            throws ServerArchipelException;

    /**
     * Longest overload; it adds a stock check after the size check. All five arguments are
     * primitives, so none of them can be null.
     */
    public BusinessUnit getInvoiceBusinessUnit(long yiCustomerId,
                                               long yiProductId, boolean ybActive,
                                               boolean ybCheckExactProductSize, boolean ybCheckStock)
            throws ServerArchipelException;

    /**
     * The parameter order is business unit id, then customer id, then product id. The
     * getInvoiceBusinessUnit overloads above put the customer id first, so positional mix-ups
     * compile without error.
     */
    public BusinessUnit getInternalProcessingBusinessUnitForProduct(long businessUnitId,
                                                                    long customerId, long productId)
            throws ServerArchipelException;

    /**
     * get a Product Collection
     */
    public ArrayList getCollection(SelectionCriteria criteria, long productId,
                                   ITableRowHelper helper) throws ServerArchipelException;

    /**
     * Same as the three-argument overload but without an ITableRowHelper argument.
     */
    public ArrayList getCollection(SelectionCriteria criteria, long productId)
            throws ServerArchipelException;

    /**
     * Returns a raw ArrayList chosen by the SelectionCriteria argument alone; no product id is
     * passed.
     */
    public ArrayList getAllProductsTurnoverGroups(SelectionCriteria criteria)
            throws ServerArchipelException;

    /**
     * is Material Budget Protection active lines
     */
    public boolean checkForActiveLines(String table,
                                       long productId, long finishingMethodId, long sizeId)
            throws ServerArchipelException;

    /**
     * The boolean restricts the result to web-allowed products. A separate overload below takes an
     * int flag in the same position.
     */
    public ArrayList getMerchandiseGarmentsPerCustomer(long customerId,
                                                       boolean onlyWebProductsAllowed) throws ServerArchipelException;

    /**
     * Single-argument minimal-info variant; the overload below adds the web-only flag.
     */
    public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerId)
            throws ServerArchipelException;

    /**
     * Two-argument minimal-info variant with the web-only flag.
     */
    public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long yiCustomerId,
                                                                  boolean ybOnlyWebProductsAllowed) throws ServerArchipelException;

    /**
     * Declared void, so it can only fill in data on the Product it is given; callers must pass a
     * non-null instance they own.
     */
    public void loadInfoForPrintQueue(Product product, Language language)
            throws ServerArchipelException;

    /**
     * yiSalesRouteActive is an int, not a boolean, so the parameter can carry more than two
     * values.
     */
    public ArrayList getGarmentsAndNonGarmentsPerCustomer(long yiCustomerId,
                                                          boolean ybGarments, boolean ybNonGarments, boolean ybActive,
                                                          int yiSalesRouteActive) throws ServerArchipelException;

    /**
     * This overload filters on a product id range instead of an active flag. It has the same
     * leading three parameters as the others, so argument types alone decide which one is called.
     */
    public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId,
                                                          boolean garments, boolean nonGarments,
                                                          long productIdFrom, long productIdTo)
            throws ServerArchipelException;

    /**
     * Mixes boolean flags with an int yiTypeOfMerchandiseActive in the last position.
     */
    public ArrayList getGarmentsAndNonGarmentsPerCustomer(long yiCustomerId,
                                                          boolean ybGarments, boolean ybNonGarments, boolean ybActive,
                                                          boolean ybOnlyRegisterProducts, int yiTypeOfMerchandiseActive)
            throws ServerArchipelException;

    /**
     * aoBillingDate is a java.sql.Date. The three id arguments are all long, so swapping two of
     * them still compiles.
     */
    public ArrayList getGarmentsAndNonGarmentsPerCustomer(long yiCustomerId,
                                                          boolean ybGarments, boolean ybNonGarments,
                                                          long yiProductGroupId, long yiOrganizationId,
                                                          long yiProcessOrganizationId, Date aoBillingDate)
            throws ServerArchipelException;

    /**
     * Looks up the Supplier of a product by the product id alone.
     */
    public Supplier getSupplierInfo(long productId)
            throws ServerArchipelException;

    /**
     * Typed ArrayList of ProductModificationGroup; the overload below adds the load-inactive flag.
     */
    public ArrayList<ProductModificationGroup> loadAllModificationGroups(long productId)
            throws ServerArchipelException;

    /**
     * Adds ybLoadInactive to the one-argument form.
     */
    public ArrayList<ProductModificationGroup> loadAllModificationGroups(long yiProductId,
    boolean ybLoadInactive)
    throws ServerArchipelException;

    /**
     * Returns a primitive long, so "no parent" cannot be expressed as null; it has to be a
     * particular long value or the thrown exception.
     */
    public long getParentProductId (long productId)
    throws ServerArchipelException;

    /**
     * The boolean existence checks below all key on the product id alone.
     */
    public boolean hasModels (long productId)
            throws ServerArchipelException;

    /**
     * Reports whether items for the product exist in stock, keyed on the product id only.
     */
    public boolean existItemsInStock (long productId)
            throws ServerArchipelException;

    /**
     * Reports whether standard locations exist for the product, keyed on the product id only.
     */
    public boolean existStandardLocations (long productId)
            throws ServerArchipelException;

    /**
     * Returns a boolean flag for the product, keyed on the product id only.
     */
    public boolean isRecordPassiveStock (long productId)
            throws ServerArchipelException;

    /**
     * This overload differs from the (long, boolean) one only in that the second argument is an
     * int, so passing an int literal selects it.
     */
    public ArrayList getMerchandiseGarmentsPerCustomer (long customerId, int billingMethod)
            throws ServerArchipelException;

    /**
     * The EAN is passed as a long, so any leading zeros in the code cannot be carried by this
     * argument. exceptProductId is the product excluded from the uniqueness check.
     */
    public boolean isEANNumberUnique(long exceptProductId, long eanNumber)
            throws ServerArchipelException;

    /**
     * Raw ArrayList result filtered by business unit, customer and the active flag.
     */
    public ArrayList getAllProductsPerCustomerForStock(long businessUnitId, long customerId, boolean onlyActive)
            throws ServerArchipelException;

    /**
     * Unlike most list methods here, this one returns a typed List<Product>. date is a
     * java.sql.Date.
     */
    public List<Product> getAllProductsPerDistributionPoint(long customerId,
                                                            long distributionPointId, long departmentId, Date date,
                                                            boolean onlySER, boolean isORPack, boolean isFromDV)
    throws ServerArchipelException;

    /**
     * Returns an int group value for the product.
     */
    public int getFulfillmentGroup(long productId)
            throws ServerArchipelException;

    /**
     * Takes a raw ArrayList of modification groups, so its element types are not checked at
     * compile time. Declared void.
     */
    public void storeAllModificationGroups(long productId,
                                           ArrayList modificationGroups) throws ServerArchipelException;

    /**
     * Returns a raw List; includeLaundryInfo adds laundry data to the result.
     */
    public List getGarmentsForWEB(long customerId, long salespointId,
                                  long organizationId, boolean includeLaundryInfo)
            throws ServerArchipelException;

    /**
     * Returns an int merchandise type for the product.
     */
    public int getTypeOfMerchandise(long productId)
            throws ServerArchipelException;

    /**
     * The customer is passed both as an id and as a code String.
     */
    public ArrayList<BundleProduct> getAllBundleProducts(long bundleProductID,
                                               long customerID, String customerCode, boolean productsForWeb)
    throws ServerArchipelException;

    /**
     * Raw ArrayList of substitute products for one substitute product id and customer.
     */
    public ArrayList getAllSubstituteProducts(long yiSubstituteProductID,
                                              long yiCustomerID, boolean ybOnlyActive)
            throws ServerArchipelException;

    /**
     * Raw ArrayList of substitute sizes for one substitution product id and customer.
     */
    public ArrayList getAllSubstituteSizes(long yiSizeSubstitutionProductID,
                                           long yiCustomerID, boolean ybOnlyActive)
            throws ServerArchipelException;

    /**
     * Declared void and fills in the given Product. The three-argument overload below adds
     * customer-product loading.
     */
    public void loadProductDetails(Product product,
                                   boolean writeTurnoverGroups) throws ServerArchipelException;

    /**
     * Adds ybLoadCustomerProducts to the two-argument form.
     */
    public void loadProductDetails(Product yoProduct,
                                   boolean ybWriteTurnoverGroups, boolean ybLoadCustomerProducts)
    throws ServerArchipelException;

    /**
     * Returns a count as a long, keyed on product and debtor ids.
     */
    public long getNoOfCustGDefTaxChangedForProduct(long productId,
                                                    long debtorId) throws ServerArchipelException;

    /**
     *
     * Finds the description of given product
     *
     * @param productId The id of product
     * @param languageId The id of language
     *
     * @return String
     */
    public String getLinkDescription(long productId, long languageId)
            throws ServerArchipelException;

    /**
     * yiWorkOrderStatus is a long while the PLPC-active flag is an int.
     */
    public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long yiCustomerId,
                                                           long yiWorkOrderStatus, int yiOnlyOnPLPCActive)
            throws ServerArchipelException;

    /**
     * This overload carries both a boolean ybOnlyOnActivePLPC and an int yiOnlyOnPLPCActive, so
     * they are separate inputs.
     */
    public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long yiCustomerId,
                                                           long yiWorkOrderStatus, boolean ybOnlyOnActivePLPC,
                                                           int yiOnlyOnPLPCActive) throws ServerArchipelException;

    /** load the Process BU and Bill BU by only having the productId and customerId
     */
    public BusinessUnit getProcessBusinessUnit(long productId, long customerId)
            throws ServerArchipelException;

    /**
     * Single-product lookup by id.
     */
    public Product getInfoProduct(long productID)
            throws ServerArchipelException;

    /** function that returns a complete object with all fetches loaded
     * of a given tcsId
     */
    public TreatmentCheckScheme getTreatmentCheckScheme(long tcsId)
            throws ServerArchipelException;


    /**
     * Returns the maximum legacy code as a primitive long.
     */
    public long getMaxLegacyProductCode()
            throws ServerArchipelException;

    /**
     * Raw ArrayList of stock room products for the customer.
     */
    public ArrayList getAllStockRoomProducts(long yiCustomerId) throws ServerArchipelException;

    /**
     * Get an ArrayList<Product> object based on the search criteria
     * (Used for Proteus export for LeanLift)
     * @param criteria
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getCollectionToExportForLeanLift(SelectionCriteria criteria)
            throws ServerArchipelException;


    /**
     * Writes to the caller-supplied OutputStreamWriter and returns a long result. The String range
     * and filter arguments are object types, so null can be passed for any of them.
     */
    public long writeExportWeekly(OutputStreamWriter yoFileLook,
                                  ProxyCallbackProgressListener yoProgressListener,
                                  Date yoDateFrom, Date yoDateTo, String ysCodeFrom,
                                  String ysCodeTo, boolean ybOnlyActive, String ysProductGroup,
                                  String ysBusinessUnit, boolean ybExportRetailLinens, long yiCustId,
                                  String ysGroup, String ysType) throws ServerArchipelException;

    /**
     * The code range is given as Strings, so it is bounded by string values rather than numeric
     * ids.
     */
    public ArrayList getProductsForProteusExport(String codeFrom, String codeTo,
                                                 int typeId, boolean onlyActive)
            throws ServerArchipelException;

    /**
     * Takes two PreparedStatements from the caller, so the caller decides when they are prepared
     * and closed and can reuse them across calls for many products.
     */
    public ArrayList getPricesPerProduct(PreparedStatement pricingStatement,
                                         PreparedStatement effectiveActivityStatement, long productId)
            throws ServerArchipelException;

    /**
     * Declared void and updates the export date of a single product.
     */
    public void updateExportDate(long productId) throws ServerArchipelException;


    /**
     * This method gets a list of products needed for export to Indaut.
     * @param customerId
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getProductsForExportToIndaut(long customerId) throws ServerArchipelException;

    /**
     * Minimal-info product list driven only by the SelectionCriteria argument.
     */
    public ArrayList getAllProductsMinimalInfo (SelectionCriteria criteria)
            throws ServerArchipelException ;

    /**
     * Filters by product group and customer.
     */
    public ArrayList getAllProductsPerProductGroupAndActivePLPC (long productGroupId, long customerId)
            throws ServerArchipelException ;

    /**
     * check existence of a given FINMethodSizeDefinition
     */
    public boolean existsFinMethodSize(long finMethodId, long sizeDefinitionId)
            throws ServerArchipelException;

    /**
     * Declared void and fills in the given Product for the customer.
     */
    public void loadProductDefined(Product product, long customerId)
            throws ServerArchipelException;

    /** returns a collection of all products belonging to the
     * treatment check scheme
     */
    public ArrayList getAllProductsPerTreatmentCheckScheme(long tsId, SelectionCriteria criteria)
            throws ServerArchipelException;

/** returns a collection of all products for the logging report */
    public ArrayList refreshProductsForConversion(long customerID, int customerSelection, Date date ,int productCategory)
            throws ServerArchipelException;

    /**
     * merchandiseType is an int; the result is a typed list of emblem template DTOs.
     */
    public List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(long customerID, long productID,
                                      int merchandiseType) throws ServerArchipelException;

    /**
     * Boolean check keyed on the product id only.
     */
    public boolean isUniquePoolItem(long productId)
            throws ServerArchipelException;

    /**
     * Typed list filtered by customer and business unit.
     */
    public ArrayList<Product> getAllResidentialProductsForPwbWeb(long customerId, long businessUnitId)
            throws ServerArchipelException;

    /**
     * Get the ArrayList collection of records containing lotNumbers from the StockItem table
     * @param productId long
     * @param searchText String
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getCollectionForProductLotNumber(long productId, String searchText, boolean showInactive,long customerId)
          throws ServerArchipelException;

    /**
     * Retrieves block and size code for all relevant blocks and lot numbers for products of this customer contract
     */
    public ArrayList getCollectionForProductLotNumberDetails(long contractId, long productId,
                                                             String lotNumber, long portalUserId, int contractType)
            throws ServerArchipelException;

    /**
     * retrieve Products for Garments And NonGarments On Web
     * @param customerId
     * @throws ServerArchipelException
     * @return
     */
    public ArrayList<Product> getGarmentsForSearchOnWeb(long customerId, long businessUnitId)
    throws ServerArchipelException;


    /**
     * Fetches Non Garments Items for Web Portal
     * @param customerId
     * @return
     */
    public ArrayList<Product> getResidentialItemsForWeb(long customerId, long plpcId) throws ServerArchipelException;

    /**
     * Returns a single Product for a search String, not a list.
     */
    public Product loadProdForSearchField(String ysSearchTerm,
                                          boolean ybOnlyActive)throws ServerArchipelException;

    /**
     * Five-argument form of the boxed-Boolean overloads above, without the product type ids.
     */
    public ArrayList getProductListPerCustomer(long yiCustomerId,
                                               long yiOrganizationId, Boolean yoActive,
                                               ArrayList yiProductGroupIds, boolean ybOnlyWebProducts)
            throws ServerArchipelException;

    /** function to return the value of the packingSequence field (used to sort products by the packingSequence) */
    public int getPackingSequence(long productId) throws ServerArchipelException;

    /** touch screen handling search in residential items */
    public ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria criteria)
            throws ServerArchipelException ;
   
    /**
    * Fetch the ProdSizes and ProdFinishingMethods for the given unloaded NewItem
    * If there are no identical NewItems, we can just do an UPDATE instead of an INSERT
    * @return the 'stubified' product.
    * This prevents extra statements while saving a newly generated product for the same PRODUCT and SIZEDEFINITION
    * @param product.
    * @exception ServerArchipelException
    */
    public Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException;
    
    /** Returns the Processing Business Unit For a BillingItem, using its Product */
    public BusinessUnit getProcessingBUByProductGroup(long productId, long customerId) throws ServerArchipelException;

    /** Returns the Processing Business Unit For a BillingItem, using its Product */
    public BusinessUnit getProcessingBUByProductGroup(long productId, long customerId, long defaultBusinessUnitId) throws ServerArchipelException;    
    
    /** loads a Product and its FabricInfo */
    public Product getProductFabricInfo(long productId, long customerId) throws ServerArchipelException;
    
    /** Returns the DefaultSalesGrade for a Product (mainly for WebUI)*/
    public QualityGrade getGetDefaultSalesGrade(long productId) throws ServerArchipelException;
    
    /** collects the products for the given customers based on the delivery history on a table
     * and checks at last if the products have been changed
     */
    public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIds, long plpcId)
        throws ServerArchipelException;

    /** Updates the Product TurnoverGroups */
    public void updateTurnOverGroupsForProduct(Product product) throws ServerArchipelException;

    /**
     * Returns a typed list of LA DTOs for one product and customer pair.
     */
    public ArrayList<LAProductDTO> getProductDataForLA(long productID,long customerID)throws ServerArchipelException;

    /**
    * Get GA products
    *
    */
    public ArrayList<GAProductDTO> getProductDataForGA(long productID,long customerID) throws ServerArchipelException;
    
    /**
     * Returns a list of ProductDTO objects based on the sent arraylists
     * @param productIds
     * @param customerIds
     * @param siteIds
     * @return List<ProductDTO>
     * @throws ServerArchipelException 
     */
    public List<ProductDTO> getAllProductsForRA(List<Long> productIds,List<Long> customerIds, List<Long> siteIds) throws ServerArchipelException;

    /**
     * Takes only the product id; getDescription above also takes a language id.
     */
    public String getProductDescriptionForProduct(long  productId) throws ServerArchipelException;

    /**
     * Reduced-data load of a single product by id.
     */
    public Product getProductMinimalInfo(long productId) throws ServerArchipelException;

    /**
     * The product ids are passed as a typed list of Long for a single customer.
     */
    public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> productIds,long customerId) throws ServerArchipelException;

    /**
     * Returns the LAProductDTO object filled in or null on not found (productId not set or not found)
     * @param productId long
     * @return LAProductDTO
     * @throws ServerArchipelException
     */
    public LAProductDTO getProductForLACustomerProduct(long productId) throws ServerArchipelException;

    /**
     * Get all products that are active and not inactive. The ids of these products are passed from the method
     * @param plpcId
     * @param customerId
     * @param today
     * @param allProductIds
     * @return
     */
    public ArrayList<Product> getAllActiveProducts(long plpcId,long customerId,Date today,ArrayList<Long> allProductIds) throws ServerArchipelException;

    /** returns if alternative size reservation table check is needed for the given product*/
    public boolean isAlternativeSizeReservation(long productId) throws ServerArchipelException;

    /**
     * This method retrieves all products (tuple: ProductId - ProductDescription) that use the ProductSizeAggSupplier table, 
     * which is aggregated on the field "Product_Id".
     * @return List<Product>
     * @throws ServerArchipelException 
     */
    public List<Product> getAllProductsForProdSizeAggSupplProduct(long supplySourceId)throws ServerArchipelException;

    /** Get the packingSequence for the delivery variations (based on the productGroup) */
    public int getPackingSequenceForDeliveryVariations(long customerId)
            throws ServerArchipelException;
    
    /**
     * All arguments are primitives, so none can be null.
     */
    public void convertProduct(long fromProductID,long fromSizeID,long intoProductID,long intoSizeID,long buID
    		,boolean includePriceLists,boolean testRun,long logPartID,boolean isCustomerSelected,long jobRunID) throws ServerArchipelException;
  
    /** returns the orPackContentsAllowed (Int) field for the given product row */
    public int getORPackContentsAllowed(long productId) 
            throws ServerArchipelException;

    /**
     * This method retrieves all products (tuple: ProductId - ProductDescription) that use the ProductSizeAggSupplier table, 
     * which is aggregated on the field "ProductModel_Id".
     * @return List<Product>
     * @throws ServerArchipelException 
     */
    public List<Product> getAllProductsForProdSizeAggSupplModel(long supplySourceId)throws ServerArchipelException;

    /**
     * This method retrieves all products (tuple: ProductId - ProductDescription) that use the ProductSizeAggSupplier table, 
     * which is aggregated on the field "ProductSize".
     * @return List<Product>
     * @throws ServerArchipelException 
     */
    public List<Product> getAllProductsForProdSizeAggSupplProductSize(long supplySourceId)throws ServerArchipelException;

    /** loads the packType details for the given product */
    public Product loadPackType (Product prod) throws ServerArchipelException;
    
    /** Returns a list of all products needed for the ProcessBuffer */
    public List<DTOCode> findAllProductsForProcessBuffer(long productId, long customerId) throws ServerArchipelException;
    
    /**
     * Typed list of ItemDispenseProductDTO for the given product ids and customer.
     */
    public List<ItemDispenseProductDTO> getAllProducts(List<Long> productIds,long customerId) throws ServerArchipelException;

    /** returns the packing Group */
    public int getProductPackingGroup (long productId)
            throws ServerArchipelException;
    
    /**
     * Fetches the Bundle Products for the given product and short description
     * @param productID
     * @param shortDesc
     * @param distinct
     * @return Collection<BundleProduct>
     * @throws ServerArchipelException
     */
    public List<BundleProduct> getBundleProductsCollection(long productID, String shortDesc, boolean distinct) 
    throws ServerArchipelException;
    
    /**
     * Same parameter types as getBundleProductsCollection above. plpcID is a String while other
     * methods in this interface pass PLPC ids as long.
     */
    public List<BundleProduct> getBundleProductsCollectionForCustomer(long customerID, String plpcID, boolean ybOnlyWebProducts) 
    throws ServerArchipelException;
    
    /** Checks if the ProductScanCleanroomPair exists or not (to be used in the ESD Wizard) */
    public boolean isProductScanCleanroomPair(long productId) throws ServerArchipelException;

    /**
     * Boolean check keyed on product, customer and PLPC ids.
     */
    public boolean hasRecordsToPrintingOrderFormReport(long productId,long customerID,long plpcID)throws ServerArchipelException;
    
    /**
     * Maps a product code String to a primitive long id.
     */
    public long getProductByCode(String productCode) throws ServerArchipelException;

    /**
     * Raw ArrayList result for the customer.
     */
    public ArrayList getAllProductsPerCustomerForResidentialItems(long customerID)throws ServerArchipelException;

    /** Checks if the ORPackCodeID exists in the database and sets it in the used productORPack object*/
    public void loadProductORPackCode(ProductORPack productORPack) throws ServerArchipelException;
    
    /**
     * Fetches the fabricIds for the given productId
     * @param productId long
     * @return long[] fabricIds
     */
    public long[] getFabricIDsForProduct(long productId) throws ServerArchipelException;
    
    /**
     *  Get fabrics for products based upon prodId (can only be one of course in this case)
     */
    public DTOCodeDesc[] getFabricsForProduct(long productId) throws ServerArchipelException;
    
    /**
     * Returns the TYpeOfMerchandise for a linked PLPC of a ContractProduct
     * @param productId
     * @return
     * @throws ServerArchipelException
     */
    public int getTypeOfMerchandiseForContractProduct(long productId) throws ServerArchipelException;
    
    /**
     * Get the delivery days when Linen is delivered to the customer
     * @param customerId
     * @return
     * @throws ServerArchipelException
     */
    public List<DeliveryDay> getLinenDeliveryDays(long customerId)throws ServerArchipelException;

    /**
     * Parameter named productId despite the PLPC in the method name; the value is passed through
     * as given.
     */
    public int getTypeOfMerchandiseForPLPC(long productId) throws ServerArchipelException ;

    /**
     * @param customerId PLPC
     * @param billingMethod
     * @param isActive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getMerchandiseGarmentsPerCustomer(long customerId, int billingMethod, boolean isActive)
            throws ServerArchipelException;

    /**
     * Translates the given DTO retrieved from LA
     * @param productId long
     * @param languageId
     * @return languageID to use during the translate process
     */
    public long determineLanguageTranslateDescriptionLA(long productId,long languageId)throws ServerArchipelException;
    
    /**
     * Fetches the bundle-products in a list
     * @param aoCriteria
     * @param yiProductId
     * @param ysBundleCode
     * @param ybActive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList dynamicGetBundleProductsCollection(SelectionCriteria aoCriteria, long yiProductId, 
      String ysBundleCode, boolean ybActive) 	throws ServerArchipelException;

    /**
     * Fetches the bundle-products in a list for Dispensing (Web-portal, corresponds to productCode searchField in
     * ApplicationSettings
     * @param aoCriteria
     * @param yiCustomerId
     * @param ysCustomerCode
     * @param ybActive
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList dynamicGetBundleProductsCollectionForCustomer(SelectionCriteria aoCriteria, long yiCustomerId,
    String ysCustomerCode, boolean ybActive) throws ServerArchipelException;
    /** returns all Available merchandise garments for a contract (and contractType) */
    public ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long plpcId, int typeOfMerchandise)
        throws ServerArchipelException;

    /**
     * allowedTypesOfMerchandise is a raw List, so its element type is not checked at compile time.
     */
    public boolean existsProductForSearchField(long processedBUID,long customerID,List allowedTypesOfMerchandise) throws ServerArchipelException;

    /**
     * Find out if the supplierId of the given product equals the supplierId on the ProductQc
     * @param productId long
     * @return supplierId long
     * @throws ServerArchipelException
     */
    public long getSupplierID(long productId) throws ServerArchipelException;

    /**
     * Raw ArrayList result for the customer.
     */
    public ArrayList getMerchandiseGarmentsPerCustomerForReplacement(long customerId) throws ServerArchipelException;

    /**
     * Both filters are Strings, so callers can pass null for either.
     */
    public List<BPAReturnProductDTO> getProductsForReturn(String supplierNumber, String fabricType) throws ServerArchipelException;

    /** helper method to load the parent (with code and description only) for PUG */
    public Product loadParentWithCodeAndDescriptionForWeb (Product product, long languageCode)
    throws ServerArchipelException;

    /**
     * Get products with the given typing within a date period for the given customerID.
     *
     * @param customerId long
     * @param typeCodes List
     * @param date Date
     * @param criteria SelectionCriteria
     * @return List<Product>
     * @throws ServerArchipelException
     */
    public List<Product> getActivePLPCProducts(long customerId, List<Integer> typeCodes, Date date, SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Typed list keyed on one product id.
     */
    public List<Product> getAllProductContentForCabinetService(long yiProductId)throws ServerArchipelException;
                  
    /**
     * Check if there are products for the given productId with a vertexTaxOnly set.
     * @param productId, the product id
     * @return
     */
    public boolean existsVertexTaxOnlyProductForProductID(long productId) throws ServerArchipelException; 
    
    /**
     * Load the extra fields for Product 
     * @param product
     */
    public void loadUniqueItemServiceInfo(Product product);

    /**
     * Loads the Material Bdget Protection Info
     * @param product the product whose piCustomerProduct is to be loaded
     */
    public void loadMaterialBudgetProtectionInfo(Product product) throws ServerArchipelException;

    /**
     * Function that returns the packingAmount of the given product
     * @param productId
     */
    public int getPackingAmount(long productId) throws ServerArchipelException;

    /**
     * Function that return the bulkpacking activeStockType (used for ONWEB)
     * @param productId
     * @throws ServerArchipelException
     */
    public int getBulkPackingActiveStockType(long productId)throws ServerArchipelException;

    /**
     * Declares no checked exception, unlike most methods here, so only unchecked exceptions can
     * escape it.
     */
    public void loadBillingMethod6Info(Product product);

    /**
     * Function that returns the Automatic Replacement percentage for the product
     * @param productId
     */
    public double getAutoReplacementPercentage(long productId) throws ServerArchipelException ;
}
