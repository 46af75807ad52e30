package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * relation product
 */
public interface IPDProductSize extends IPDPOChild<ProductSize> {
    /**
     * Gets the number of creases and old fashioned pieces in a bundle
     * @param productID long
     * @param sizeDefinitionID long
 * @return int
 */
    public int getBundleSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

    /**
     * shouldCheckAlsoAlreadyUsedSizeDef is the only flag; the result is typed as ProductSize.
     */
    public ArrayList<ProductSize> getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID,
            long supplierID, boolean shouldCheckAlsoAlreadyUsedSizeDef)
            throws ServerArchipelException;


    /**
     * Same product, supplier product and supplier keys as the method above, without a flag.
     */
    public ArrayList<ProductSize> getSizesNotDefinedForSupplier(long productID, long supplierProductID,
                                                          long supplierID)
            throws ServerArchipelException;

    /**
     * The loadAll overloads each add trailing parameters; this is the shortest, with the active
     * and aggregated flags.
     */
    public ArrayList<ProductSize> loadAll (long yiCustomerId, long yiBusinessUnitId, long yiProductId,
                                    boolean ybActive, boolean ybAggregated) throws ServerArchipelException;

    /**
     * Adds loadPartiallySupplierProducts.
     */
    public ArrayList<ProductSize> loadAll (long productID, long supplierProductID, long supplierID,
                                    boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts) throws ServerArchipelException;

    /**
     * Returns a double weight for one product and size.
     */
    public double getWeightOfProductSize(long productID, long sizeID)
    		throws ServerArchipelException;

    /**
     * Checks is legacyCode exsist for any supplier and returns a list of productSize
     */
     public ArrayList getProductSizeForLegacyCode(String legacyCode)
     	throws ServerArchipelException;

    /**
     * Adds the customer and finishing method ids of the price list filter after the supplier
     * products flag.
     */
    public ArrayList<ProductSize> loadAll (long productID, long supplierProductID, long supplierID,
            boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts,long filterForPriceListPerCustomer_CustomerID,
            long filterForPriceListPerCustomer_FinMethodID)
            throws ServerArchipelException;

    /**
     * Longest loadAll; it adds shouldCheckAlsoAlreadyUsedSizeDef at the end. Positional booleans
     * make mistaken argument order compile without error.
     */
    public ArrayList<ProductSize> loadAll (long productID, long supplierProductID, long supplierID,
                                    boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts,
                                    long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID,
                                    boolean shouldCheckAlsoAlreadyUsedSizeDef)
           throws ServerArchipelException;

    /**
     * Boolean existence check for a product and size definition pair.
     */
    public boolean existsProductSize(long productId,long sizeDefinitionId)
    throws ServerArchipelException;

    /**
     * Returns a SizeDefinition rather than a ProductSize.
     */
    public SizeDefinition getFirstSize (long productId,long sizeStarID) throws ServerArchipelException;
    
    /**
     * Returns a short, while getSequenceNumberForProductSizeWC returns an int, so callers that mix
     * them must widen the short.
     */
    public short getSequenceOfProductSize(long productId, long sizeId)
    	throws ServerArchipelException;
      /**
     * get the max sequence Number of a product
     * @param po
     * @return int
     */
    public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException;
    
    /**
     * @param productID
     * @return HashMap with below ProductSize objects loaded by size Id
     */
    public Map<Long, ProductSize> getProductAllSizes (long productID) throws ServerArchipelException;
    
    /**
     * @param productId
     * @param sizeId
     * @return the ProductSize with the given productId and sizeId
     */
    public ProductSize getProductSize (long productId, long sizeId) throws ServerArchipelException; 

    /**
     * webUserSizeSelection is an int selector alongside four long ids.
     */
    public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID, long webUserLanguageID,
                                                     long sizeStarID, int webUserSizeSelection) throws ServerArchipelException;   
    
    /**
     * Raw ArrayList result for product and supplier.
     */
    public ArrayList getAllSizeDefForProductPerSupplierNoStar (long productID,	long supplierID) 
    	throws ServerArchipelException;

    /**
	 * this method returns the ProductSize object with the standard size count
	 * @param ProductId long
	 * @param SizeDefId long
	 * @return ProductSize object.
	 * @exception ServerArchipelException unexpected exception.
	 */
     public ProductSize getStandardSizeForProductSize(long ProductId, long SizeDefId) throws ServerArchipelException;   
     

    /**
     * @param customerId
     * @param productId
     * @param distribPointID
     * @param departmentID
     * @param searchDate
     * @return List containing all sizes
     */
    public ArrayList<ProductSize> getProductSizeFromCPL(long customerId, long productId,
                                                        long distribPointID, long departmentID, Date searchDate)
        throws ServerArchipelException;

    /** returns all productSizes of a product */
    public ArrayList<ProductSize> getAllProductSizes (long productID) throws ServerArchipelException;
   
    /**
     * Raw ArrayList even though it is keyed on a single product and size id pair.
     */
    public ArrayList getProductSizeForSizeDefinition (long productID, long sizeDefinitionID)
        throws ServerArchipelException;

    /**
     * This method returns the sequenceNumber of a product-size pair.
     * @param productCode
     * @param sizeDefinitionCode
     * @return short
     * @throws ServerArchipelException 
     */
    public short getSequenceNumberForProductSize(String productCode, String sizeDefinitionCode) throws ServerArchipelException;

    /**
     * Get the sequenceNumber for the given product and size
     * @param productCode String
     * @param sizeDefinitionCode String
     * @return the sequenceNumber of the product size
     * @throws ServerArchipelException
     */
    public int getSequenceNumberForProductSizeWC(String productCode, String sizeDefinitionCode) throws ServerArchipelException;
    
	/**
     * Constructs ProductSizeDTO objects based on the sets parameters
     *
     * @param customerIDList, the list of customer Id's
     * @param rsContractsProdIds, the list of the contracts' product Id's
     * @param rsContractProdSizeDef, the list of the contracts' size definition Id's
     * @return List<ProductSizeDTO>, the overview of ProductSizeDTOs.
     * @throws ServerArchipelException
     */
    public List<ProductSizeDTO> getAllProductSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds,
			List<Long> rsContractProdSizeDef) throws ServerArchipelException;	
	
	/** Fetches all the ProductSize objects related to a given product, active at a date */
    public ArrayList<ProductSize> getAllSizesForProduct(long customerID, long productID, long languageID, Date date)
        throws ServerArchipelException;

    /**
     * This method returns a list of SizeDefinition objects based on the passed
     * supplierId and productId. The productSizes are sorted on the field "Sequence2"
     * @param productID
     * @param supplierID
     * @return List of SizeDefinition objects (using the secondLevelCache)
     * @throws ServerArchipelException 
     */
	public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(long productID,long supplierID)throws ServerArchipelException;

	/**
	 * STAR FUNCTIONALITY
	 * @param productID
	 * @param sizedefinitionID
	 * @return sizebilliggroup id
	 */
	public long getSizeBillingGroup(long productID, long sizedefinitionID) throws ServerArchipelException;

	/**
	 * Updates the sizebillinggroupId on the ProductSizeAggSupplier-table for the given-productId, aggsupplierId and sizeDefinition
	 * @param poSizeDefinition
	 */
	public void updateSizeBillingGroupOfProductSize(SizeDefinition poSizeDefinition) throws ServerArchipelException;

	/**
	 * Loads the sizeBillingGroup for the productSize
	 * @param productID
	 * @param sizedefinitionID
	 * @return sizebillinggroup object  
	 */
	public SizeBillingGroup loadSizeBillingGroupForProductSize(long productID,long sizedefinitionID) throws ServerArchipelException;

	/**
	 * Declared void and acts on every size of the product.
	 */
	public void setAllProductSizesToInactive(long product_id) throws ServerArchipelException;

	/**
	 * Returns true if at least one ProductSize exists with isActive=true
	 * @param productID
	 * @param sizeDefinitionID
	 */
	public boolean isActiveProductSizeDefined(long productID,long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * Takes and returns List<Long>, so a null element in the input can only be a null Long.
	 */
	public List<Long> filterInactiveSizes(long productID,List<Long> sizeDefinitionIDList) throws ServerArchipelException;
}
