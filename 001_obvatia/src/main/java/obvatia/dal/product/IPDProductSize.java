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
     * @param yiProductSizeId long
     * @param yiProduct long
 * @return int
 */
    public int getBundleSize(long yiProductSizeId, long yiProduct) throws ServerArchipelException;

    /**
     * ybDefinitions is the only flag; the result is typed as ProductSize.
     */
    public ArrayList<ProductSize> getSizesAvailableForProductsPerSupplier(long yiCustomerId, long yiProductId,
            long yiSupplierId, boolean ybDefinitions)
            throws ServerArchipelException;


    /**
     * Same customer, product and supplier keys as the method above, without a flag.
     */
    public ArrayList<ProductSize> getSizesNotDefinedForSupplier(long yiCustomerId, long yiProductId,
                                                          long yiSupplierId)
            throws ServerArchipelException;

    /**
     * The loadAll overloads each add trailing parameters; this is the shortest, with the active
     * and aggregated flags.
     */
    public ArrayList<ProductSize> loadAll (long yiCustomerId, long yiBusinessUnitId, long yiProductId,
                                    boolean ybActive, boolean ybAggregated) throws ServerArchipelException;

    /**
     * Adds ybOnlyStockFlag.
     */
    public ArrayList<ProductSize> loadAll (long yiCustomerId, long yiBusinessUnitId, long yiProductId,
                                    boolean ybActive, boolean ybAggregated, boolean ybOnlyStockFlag) throws ServerArchipelException;

    /**
     * Returns a double weight for one product size and customer.
     */
    public double getWeightOfProductSize(long yiProductSizeId, long yiCustomerId)
    		throws ServerArchipelException;

    /**
     * Checks is legacyCode exsist for any supplier and returns a list of productSize
     */
     public ArrayList getProductSizeForLegacyCode(String ysLegacyCode)
     	throws ServerArchipelException;

    /**
     * Adds two long web cutoff values after the stock flag.
     */
    public ArrayList<ProductSize> loadAll (long yiCustomerId, long yiBusinessUnitId, long yiProductId,
            boolean ybActive, boolean ybAggregated, boolean ybOnlyStockFlag,long yiOnlyWebCutoffMaxOrder,
            long yiOnlyWebCutoffWarn)
            throws ServerArchipelException;

    /**
     * Longest loadAll; it adds ybCheckStock at the end. Positional booleans make mistaken argument
     * order compile without error.
     */
    public ArrayList<ProductSize> loadAll (long yiCustomerId, long yiBusinessUnitId, long yiProductId,
                                    boolean ybActive, boolean ybAggregated, boolean ybOnlyStockFlag,
                                    long yiOnlyWebCutoffMaxOrder, long yiOnlyWebCutoffWarn,
                                    boolean ybCheckStock)
           throws ServerArchipelException;

    /**
     * Boolean existence check for a product and size definition pair.
     */
    public boolean existsProductSize(long productId,long sizeDefinitionId)
    throws ServerArchipelException;

    /**
     * Returns a SizeDefinition rather than a ProductSize.
     */
    public SizeDefinition getFirstSize (long productId,long sizeId) throws ServerArchipelException;
    
    /**
     * Returns a short, while getSequenceNumberForProductSizeWC returns an int, so callers that mix
     * them must widen the short.
     */
    public short getSequenceOfProductSize(long productId, long sizeId)
    	throws ServerArchipelException;
      /**
     * get the max sequence Number of a product
     * @param yoProduct
     * @return int
     */
    public int getMaxSequenceNumber(PersistentObject yoProduct) throws ServerArchipelException;
    
    /**
     * @param yiProductID
     * @return HashMap with below ProductSize objects loaded by size Id
     */
    public Map<Long, ProductSize> getProductAllSizes (long yiProductID) throws ServerArchipelException;
    
    /**
     * @param productId
     * @param sizeId
     * @return the ProductSize with the given productId and sizeId
     */
    public ProductSize getProductSize (long productId, long sizeId) throws ServerArchipelException; 

    /**
     * typeOfSizeDefinition is an int selector alongside four long ids.
     */
    public ArrayList<ProductSize> getSizeDefinitionsForWeb(long yiProduct, long yiSize, long yiSupplier,
                                                     long yiBusinessUnitId, int typeOfSizeDefinition) throws ServerArchipelException;   
    
    /**
     * Raw ArrayList result for customer and product.
     */
    public ArrayList getAllSizeDefForProductPerSupplierNoStar (long yiCustomerId,	long yiProductId) 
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
     * @param businessUnitId
     * @param productGroupId
     * @param searchDate
     * @return List containing all sizes
     */
    public ArrayList<ProductSize> getProductSizeFromCPL(long customerId, long productId,
                                                        long businessUnitId, long productGroupId, Date searchDate)
        throws ServerArchipelException;

    /** returns all productSizes of a product */
    public ArrayList<ProductSize> getAllProductSizes (long yiProductId) throws ServerArchipelException;
   
    /**
     * Raw ArrayList even though it is keyed on a single product and size id pair.
     */
    public ArrayList getProductSizeForSizeDefinition (long yiProductId, long yiSizeId)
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
     * @param yiCustomerIds, the list of customer Id's
     * @param yiPlPcIds, the list of plpc Id's
     * @param yiLaundryFactories, the list of laundry factories
     * @return List<ProductSizeDTO>, the overview of ProductSizeDTOs.
     * @throws ServerArchipelException
     */
    public List<ProductSizeDTO> getAllProductSizesForRA(List<Long> yiCustomerIds, List<Long> yiPlPcIds,
			List<Long> yiLaundryFactories) throws ServerArchipelException;	
	
	/** Fetches all the ProductSize objects related to a given product, active at a date */
    public ArrayList<ProductSize> getAllSizesForProduct(long yiCustomerId, long yiPlpcId, long yiProductId, Date yiReferenceDate)
        throws ServerArchipelException;

    /**
     * This method returns a list of SizeDefinition objects based on the passed
     * supplierId and productId. The productSizes are sorted on the field "Sequence2"
     * @param suplId
     * @param prodId
     * @return List of SizeDefinition objects (using the secondLevelCache)
     * @throws ServerArchipelException 
     */
	public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(long suplId,long prodId)throws ServerArchipelException;

	/**
	 * STAR FUNCTIONALITY
	 * @param sizeDefId
	 * @param productId
	 * @return sizebilliggroup id
	 */
	public long getSizeBillingGroup(long sizeDefId, long productId) throws ServerArchipelException;

	/**
	 * Updates the sizebillinggroupId on the ProductSizeAggSupplier-table for the given-productId, aggsupplierId and sizeDefinition
	 * @param poSizeDefinition
	 */
	public void updateSizeBillingGroupOfProductSize(SizeDefinition poSizeDefinition) throws ServerArchipelException;

	/**
	 * Loads the sizeBillingGroup for the productSize
	 * @param yiProductId
	 * @param yiSizeDefinitionId
	 * @return sizebillinggroup object  
	 */
	public SizeBillingGroup loadSizeBillingGroupForProductSize(long yiProductId,long yiSizeDefinitionId) throws ServerArchipelException;

	/**
	 * Declared void and acts on every size of the product.
	 */
	public void setAllProductSizesToInactive(long yiProductId) throws ServerArchipelException;

	/**
	 * Returns true if at least one ProductSize exists with isActive=true
	 * @param yiProductId
	 * @param yiSizeDefinitionId
	 */
	public boolean isActiveProductSizeDefined(long yiProductId,long yiSizeDefinitionId) throws ServerArchipelException;

	/**
	 * Takes and returns List<Long>, so a null element in the input can only be a null Long.
	 */
	public List<Long> filterInactiveSizes(long yiProductId,List<Long> yiInputSizes) throws ServerArchipelException;
}
