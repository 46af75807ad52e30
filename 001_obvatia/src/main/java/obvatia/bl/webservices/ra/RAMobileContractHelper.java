/*
 * Chooses which billing and delivery screen a contract product uses, turns numeric insurance
 * settings into text codes, and builds a ProductListPerCustomer record from a CustomerProductDTO.
 * The screen selectors come in two overloads, one for CustomerProductDTO and one for
 * RSContractProdDTO. Both run near-identical if/else chains and write the chosen ID into the DTO
 * rather than returning it. Each chain first checks installed modules on the AppServer singleton,
 * so the same product can get a different screen depending on which modules are enabled. All
 * members are static and the class holds no mutable state.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.CustomerProductDTO;
import obvatia.dto.ra.RSContractProdDTO;

public class RAMobileContractHelper {
    /**
     * Image-care codes returned by getInsuranceTypeCodeForImageCare, one per numeric image-care
     * value from 1 to 7; combined values are comma-separated strings, not separate lookups.
     */
    public static final String IMAGECARE_REPAIR = "REP";
    public static final String IMAGECARE_LOSS = "LOS";
    public static final String IMAGECARE_REPAIR_AND_LOSS = "REP, LOS";
    public static final String IMAGECARE_RESIDUALVALUE = "RES";
    public static final String IMAGECARE_REPAIR_AND_RESIDUALVALUE = "REP, RES";
    public static final String IMAGECARE_RESIDUALVALUE_AND_LOSS = "RES, LOSS";
    public static final String IMAGECARE_REPAIR_AND_LOSS_AND_RESIDUALVALUE = "REP, LOSS, RES";    

    /**
     * Price-usage values for billing method 3; the BM3 branches of setBillingScreenDefinitionID
     * test getPriceUsage() against the same numbers as literals (2 for rent only, 1 for rent and
     * wash, 3 for wash only).
     */
    public static final int SPLIT_PRICE_BM3= 1;    
    public static final int RENT_PRICE_ONLY_BM3 = 2;
     public static final int WASH_PRICE_ONLY_BM3 = 3;
    public static final int BILL_CIRCULATING_INVENTORY = 3;         
       
    /** Billing screen definition constants **/    
    protected static final int BM_1_FIXED = 1;
    /**
     * These IDs are what both setBillingScreenDefinitionID overloads store, so renumbering one
     * changes the screen chosen for both DTO types.
     */
    protected static final int BM_1_MOUNTED = 2;
    protected static final int BM_1_GARMENTS = 3;
    protected static final int BM_2_RENT_BASED_ON_MINIMUM = 4;
    protected static final int BM_3_RENT_ONLY = 5;
    protected static final int BM_3_RENT_AND_WASH = 6;
    protected static final int BM_3_WASHING_ONLY = 7;
    protected static final int BM_4_SALES = 8;
    protected static final int BM_4_WASHING_ONLY = 9;
    protected static final int BM_1_GARMENTS_WITH_NO_FREQ = 10;
    protected static final int BM_1_SERVICE = 11;    
    protected static final int BM_6_RENT_BASED_ON_USAGE = 12;
        
    /** Delivery screen definition constants **/
    protected static final int DELIVERY_SCREEN_STRAIGHT_EVEN_EXCHANGE = 1;
    /**
     * IDs stored by both setDeliveryScreenDefinitionID overloads.
     */
    protected static final int DELIVERY_SCREEN_DELAYED_EXCHANGE = 2;
    protected static final int DELIVERY_SCREEN_STANDING_ORDER = 3;
    protected static final int DELIVERY_SCREEN_SALES = 4;
    protected static final int DELIVERY_SCREEN_GARMENTS = 5;
    protected static final int DELIVERY_SCREEN_SERVICE = 6;
    protected static final int DELIVERY_SCREEN_BM6 = 7;
    
	/** "No" flag value **/
	protected static final String NO = "N";
    
    /** Undeliverable option constants **/
    protected static final int UNDELIVERABLE_OPTION_DISCONNECT_INVOICE = 0;

    /**
     * One-letter codes kept alongside the other contract flag constants.
     */
    protected static final String GAIN_REASON = "G";
    protected static final String LOST_REASON = "L";
	
	/**
	 * Maps a numeric budget-protection type to its three-letter code; codes 5, 6 and any value
	 * outside the listed cases give an empty string, for example 5 returns "".
	 */
	public static String getInsuranceTypeCodeForBudgetProtection(int insuranceTypeCode) {
		switch (insuranceTypeCode) {
		case 0:
			return "MMP";
		case 1:
			return "GMP";
		case 2:
			return "GSP";
		case 3:
			return "GLP";
		case 4:
			return "GRP";
		case 7:
			return "MLP";
		default:
			return "";
		}
	}
	
	/**
	 * Maps the numeric image-care value to a code, so 3 returns "REP, LOS"; 0, negative numbers
	 * and anything above 7 return an empty string.
	 */
	public static String getInsuranceTypeCodeForImageCare(int insuranceTypeCode) {
		switch (insuranceTypeCode) {
		case 1:
			return IMAGECARE_REPAIR;
		case 2:
			return IMAGECARE_LOSS;
		case 3:
			return IMAGECARE_REPAIR_AND_LOSS;
		case 4:
			return IMAGECARE_RESIDUALVALUE;
		case 5:
			return IMAGECARE_REPAIR_AND_RESIDUALVALUE;
		case 6:
			return IMAGECARE_RESIDUALVALUE_AND_LOSS;	
		case 7:
			return IMAGECARE_REPAIR_AND_LOSS_AND_RESIDUALVALUE;
		default:
			return "";
		}
	}
    
    /**
     * Sets the billing screen ID on cpDTO; the first matching branch wins, and if none matches,
     * the DTO's existing screen ID is left unchanged.
     */
    public static void setBillingScreenDefinitionID(CustomerProductDTO cpDTO) {
        // Order matters: unique-item service, when its module is installed, overrides every
        // billing method, and billing method 6 only gets its screen when the BM6 module is
        // present; without it a method-6 product matches no later branch. In the BM3 branches,
        // rent only needs a non-null rent price of any value and no wash price. Example: method 3,
        // price usage 0, rent 10, wash 5 fails rent only, then passes rent and wash, giving screen
        // 6. With rent and wash both null, no BM3 branch matches.
        if (cpDTO.getUniqueItemServiceType() == 1  && AppServer.getInstance().hasModule(ABSModules.UNIQUEITEMSERVICE))
            cpDTO.setBillingScreenID(BM_1_SERVICE);
        else if (cpDTO.getBillingMethod() == 6 && hasBillingMethod6())
            cpDTO.setBillingScreenID(BM_6_RENT_BASED_ON_USAGE);        
        else if (cpDTO.getBillingMethod() == 1
                     && cpDTO.getTypeOfMerchandise() != ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
                            && cpDTO.isMountedProduct())
            cpDTO.setBillingScreenID(BM_1_MOUNTED);
        else if (cpDTO.getBillingMethod() == 1
                            && cpDTO.getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
                                    && cpDTO.isChangesPerWeek())
            cpDTO.setBillingScreenID(BM_1_GARMENTS);
        else if (cpDTO.getBillingMethod() == 1 
             && cpDTO.getTypeOfMerchandise() < 3
                 && cpDTO.isRentPriceFrequency())
            cpDTO.setBillingScreenID(BM_1_FIXED);      
        else if (cpDTO.getBillingMethod() == 1 && cpDTO.getTypeOfMerchandise() < 3) 
            cpDTO.setBillingScreenID(BM_1_GARMENTS_WITH_NO_FREQ);
        else if (cpDTO.getBillingMethod() == 2)
            cpDTO.setBillingScreenID(BM_2_RENT_BASED_ON_MINIMUM);
        // BM3 requires more information - Rent only or Wash only or Rent and Wash
        else if (cpDTO.getBillingMethod() == 3 &&
                 (cpDTO.getPriceUsage() == 2 || (cpDTO.getRentPrice()!= null && 
                                                                                    ((cpDTO.getWashPrice()!= null && cpDTO.getWashPrice() == 0) || cpDTO.getWashPrice() == null)))) // Rent only
              cpDTO.setBillingScreenID(BM_3_RENT_ONLY);
        else if (cpDTO.getBillingMethod() == 3 &&
                (cpDTO.getPriceUsage() == 1 || (cpDTO.getRentPrice()!= null && 
                                                                                    cpDTO.getRentPrice() > 0 &&
                                                                                    cpDTO.getWashPrice()!= null &&
                                                                                    cpDTO.getWashPrice() > 0))) // Rent and wash
             cpDTO.setBillingScreenID(BM_3_RENT_AND_WASH);
        else if (cpDTO.getBillingMethod() == 3 &&
                 (cpDTO.getPriceUsage() == 3 || (cpDTO.getWashPrice()!= null && 
                                                                                    (cpDTO.getRentPrice() == null || cpDTO.getRentPrice() == 0)))) // Wash only
             cpDTO.setBillingScreenID(BM_3_WASHING_ONLY);
            // BM4 requires more information - Wash products or Sales products
        else if (cpDTO.getBillingMethod() == 4 && (cpDTO.getTypeOfMerchandise() == 3 || 
                  (cpDTO.getTypeOfMerchandise() != 3  && cpDTO.getWashPrice() == null && cpDTO.getSalesPrice() != null)))
             cpDTO.setBillingScreenID(BM_4_SALES);
        else if (cpDTO.getBillingMethod() == 4 && cpDTO.getTypeOfMerchandise() != 3)
             cpDTO.setBillingScreenID(BM_4_WASHING_ONLY); 

    }

    /**
     * Sets the delivery screen ID from the first matching rule; a negative delayed-even-exchange
     * value matches none and leaves the existing ID untouched.
     */
    public static void setDeliveryScreenDefinitionID(CustomerProductDTO cpDTO) {
        // The straight-even-return check comes before the garment check, so a garment with
        // straight even return gets screen 1, not 5. Example: delayed exchange 0 and merchandise
        // type 3 gives the sales screen, while the same product with delayed exchange 2 gets the
        // delayed-exchange screen.
        if (cpDTO.getUniqueItemServiceType() == 1 && AppServer.getInstance().hasModule(ABSModules.UNIQUEITEMSERVICE))
            cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_SERVICE);
        else if (cpDTO.getBillingMethod() == 6 && hasBillingMethod6())
            cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_BM6);
        else if (cpDTO.isStraightEvenReturnYN())
            cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_STRAIGHT_EVEN_EXCHANGE);
        else if (cpDTO.getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT)
            cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_GARMENTS);
        else if (cpDTO.getDelayedEvenExchange() > 0)
            cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_DELAYED_EXCHANGE);
        else if ( cpDTO.getDelayedEvenExchange() == 0 && cpDTO.getTypeOfMerchandise() == 3)
            cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_SALES);
        else if ( cpDTO.getDelayedEvenExchange() == 0)
            cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_STANDING_ORDER);

    }
    
    /**
     * Same screen selection as the CustomerProductDTO overload, written through
     * setBillingScreen_id; an unmatched product keeps its previous value.
     */
    public static void setBillingScreenDefinitionID(RSContractProdDTO rsContractProd) {
        // The rent-only branch here also needs a rent price above zero, so method 3 with price
        // usage 0, rent 0 and wash null skips rent only and rent and wash. It then lands on wash
        // only only if a wash price is set, and otherwise stays unset. For billing method 4,
        // merchandise type 1 with no wash price and a sales price of 12 gets the sales screen, and
        // the same item with a wash price gets washing only.
        if (rsContractProd.getUniqueItemServiceType() == 1 && AppServer.getInstance().hasModule(ABSModules.UNIQUEITEMSERVICE))
            rsContractProd.setBillingScreen_id(BM_1_SERVICE);
        else if (rsContractProd.getBillingMethod() == 6 && hasBillingMethod6())
            rsContractProd.setBillingScreen_id(BM_6_RENT_BASED_ON_USAGE);          
        else if (rsContractProd.getBillingMethod() == 1
                     && rsContractProd.getTypeOfMerchandise() != ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
                         && rsContractProd.isMountedProduct())
            rsContractProd.setBillingScreen_id(BM_1_MOUNTED);
        else if (rsContractProd.getBillingMethod() == 1
                     && rsContractProd.getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
                         && rsContractProd.isChangesPerWeek())
            rsContractProd.setBillingScreen_id(BM_1_GARMENTS);
        else if (rsContractProd.getBillingMethod() == 1 && 
                     rsContractProd.getTypeOfMerchandise() < 3 &&
                         rsContractProd.isRentPriceFrequency())
             rsContractProd.setBillingScreen_id(BM_1_FIXED);
        else if (rsContractProd.getBillingMethod() == 1 && rsContractProd.getTypeOfMerchandise() < 3) 
            rsContractProd.setBillingScreen_id(BM_1_GARMENTS_WITH_NO_FREQ);
         else if (rsContractProd.getBillingMethod() == 2)
            rsContractProd.setBillingScreen_id(BM_2_RENT_BASED_ON_MINIMUM);
        // BM3 requires more information - Rent only or Wash only or Rent and Wash
        else if (rsContractProd.getBillingMethod() == 3 &&
                 (rsContractProd.getPriceUsage() == 2 || (rsContractProd.getRentPrice() != null && 
                                                                                            rsContractProd.getRentPrice() > 0 && 
                                                                                            ((rsContractProd.getWashPrice() != null && rsContractProd.getWashPrice() == 0) || rsContractProd.getWashPrice() == null)))) // Rent only
             rsContractProd.setBillingScreen_id(BM_3_RENT_ONLY);
        else if (rsContractProd.getBillingMethod() == 3 &&
                (rsContractProd.getPriceUsage() == 1 || (rsContractProd.getRentPrice() != null && 
                                                                                            rsContractProd.getRentPrice() > 0 &&
                                                                                            rsContractProd.getWashPrice() != null &&
                                                                                            rsContractProd.getWashPrice() > 0))) // Rent and wash
             rsContractProd.setBillingScreen_id(BM_3_RENT_AND_WASH);
        else if (rsContractProd.getBillingMethod() == 3 &&
                 (rsContractProd.getPriceUsage() == 3 || (rsContractProd.getWashPrice() != null && 
                                                                                             (rsContractProd.getRentPrice() == null || rsContractProd.getRentPrice() == 0)))) // Wash only
             rsContractProd.setBillingScreen_id(BM_3_WASHING_ONLY);
        // BM4 requires more information - Wash products or Sales products
        else if (rsContractProd.getBillingMethod() == 4 && (rsContractProd.getTypeOfMerchandise() == 3 || 
                   (rsContractProd.getTypeOfMerchandise() != 3  && rsContractProd.getWashPrice() == null && rsContractProd.getSalesPrice() != null)))
             rsContractProd.setBillingScreen_id(BM_4_SALES);
        else if (rsContractProd.getBillingMethod() == 4 && rsContractProd.getTypeOfMerchandise() != 3)
             rsContractProd.setBillingScreen_id(BM_4_WASHING_ONLY); 
    }

    /**
     * Mirror of the CustomerProductDTO delivery selection, with the same branch order and the same
     * rule that unmatched input leaves the ID unchanged.
     */
    public static void setDeliveryScreenDefinitionID(RSContractProdDTO rsContractProd) {
        if (rsContractProd.getUniqueItemServiceType() == 1 && AppServer.getInstance().hasModule(ABSModules.UNIQUEITEMSERVICE))
            rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_SERVICE);
        else if (rsContractProd.getBillingMethod() == 6 && hasBillingMethod6())
            rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_BM6);
        else if (rsContractProd.isStraightEvenReturnYN())
            rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_STRAIGHT_EVEN_EXCHANGE);
        else if (rsContractProd.getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT)
            rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_GARMENTS);
        else if (rsContractProd.getDelayedEvenExchange() > 0)
            rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_DELAYED_EXCHANGE);
        else if ( rsContractProd.getDelayedEvenExchange() == 0 && rsContractProd.getTypeOfMerchandise() == 3)
            rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_SALES);
        else if ( rsContractProd.getDelayedEvenExchange() == 0)
            rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_STANDING_ORDER);        
    }    
    
    /**
     * Derives the code from the budget-protection price component instead of a passed number;
     * component 0 or any value outside 1 to 4 returns "". The budget-protection record must be
     * non-null because its getter's result is dereferenced directly.
     */
    public static String getInsuranceTypeCodeForBudgetProtection(ProductListPerCustomer plpc ) {
		String insuranceTypeCode = "";
		if (plpc.getPlpcBudgetProtection().getPriceComponent() == 1)
			insuranceTypeCode = "GMP";
		else if (plpc.getPlpcBudgetProtection().getPriceComponent() == 2)
			insuranceTypeCode = "GSP";
		else if (plpc.getPlpcBudgetProtection().getPriceComponent() == 3)
			insuranceTypeCode = "GLP";
		else if (plpc.getPlpcBudgetProtection().getPriceComponent() == 4)
			insuranceTypeCode = "GRP";
		
		return insuranceTypeCode;
	}
    
    /**
     * True only when insuranceType is 1 to 4 and the matching flag on the budget-protection record
     * is set; any other type number returns false without reading further flags. The record must
     * be present, as in the method above.
     */
    public static boolean hasBudgetProtectionInsurance(ProductListPerCustomer plpc, int insuranceType) {
    	return (plpc.getPlpcBudgetProtection().isGarmentMaintenance() && insuranceType == 1) ||
        (plpc.getPlpcBudgetProtection().isGarmentSetup() && insuranceType == 2) ||
        (plpc.getPlpcBudgetProtection().isGarmentLoss() && insuranceType == 3) ||
        (plpc.getPlpcBudgetProtection().isGarmentRepair() && insuranceType == 4);
    }        
    
    /**
     * Picks the budget-protection code when budgetPrice is true and the image-care code otherwise;
     * both paths read plpc's nested objects, so plpc must be fully populated.
     */
    public static String getInsuranceTypeCode(ProductListPerCustomer plpc, boolean budgetPrice) {
    	return budgetPrice ? getInsuranceTypeCodeForBudgetProtection(plpc) : getInsuranceTypeCode(plpc);
    }
    
    /**
     * Uses the customer's insurance price type as a switch. When it is 0, the lookup receives 0
     * and yields an empty string. Otherwise the record's own image-care value is mapped, so image
     * care 5 gives "REP, RES". The customer must be set on plpc.
     */
    public static String getInsuranceTypeCode(ProductListPerCustomer plpc) {
		String insuranceTypeCode = "";
		if (plpc.getCustomer().getInsurancePriceType() == 0) {
			insuranceTypeCode = getInsuranceTypeCodeForImageCare(plpc.getCustomer().getInsurancePriceType());
		} else {
			insuranceTypeCode = getInsuranceTypeCodeForImageCare(plpc.getImageCare());
		}
		return insuranceTypeCode;
	}
    
    /**
     * Builds a ProductListPerCustomer from the DTO, with new Customer, Product, SizeDefinition and
     * FinishingMethod objects created only from the DTO's IDs plus the few fields copied here; no
     * other data is loaded.
     */
    public static ProductListPerCustomer createPLPCRecord(CustomerProductDTO cpDTO) {
        ProductListPerCustomer plpc = new ProductListPerCustomer(cpDTO.getPlpc_id());
        plpc.setCustomer(new Customer(cpDTO.getCustomer_id()));
        // The customer and product setters below rely on setCustomer and setProduct having run
        // first, since getCustomer() and getProduct() are dereferenced directly.
        plpc.getCustomer().setGarmentInsurance(cpDTO.getGarmentInsurance());
        plpc.getCustomer().setInsurancePriceType(cpDTO.getInsurancePriceType());
        plpc.setProduct(new Product(cpDTO.getProduct_id()));
        plpc.setSizeDefinition(new SizeDefinition(cpDTO.getSize_id()));
        plpc.setFinishingMethod(new FinishingMethod(cpDTO.getFinMethod_id()));
        plpc.setChangesPerWeek(cpDTO.isChangesPerWeek());
        plpc.getProduct().setTypeOfMerchandise(cpDTO.getTypeOfMerchandise());
        plpc.getProduct().setMaterialMaintenanceProtection(cpDTO.getMaterialMaintenanceProtection());
        plpc.setRentPriceFrequency(cpDTO.isRentPriceFrequency());
        plpc.setBillingMethod(cpDTO.getBillingMethod());
        // The budget-protection object from the DTO is assigned as is;
        // getInsuranceTypeCodeForBudgetProtection and hasBudgetProtectionInsurance later read it
        // from this record.
        plpc.setPlpcBudgetProtection(cpDTO.getBudgetProtection());
        plpc.setImageCare(cpDTO.getImageCare());
        plpc.setPriceUsage(cpDTO.getPriceUsage());
        // A BM6 record is attached only when the BM6 module is installed and a weekly usage value
        // exists; otherwise getPlpcBM6() stays as the constructor left it. It is keyed with
        // plpc.getID(), so it must be created after the record's ID is set.
        if (hasBillingMethod6() && cpDTO.getWeeklyUsage() != null) {
            plpc.setPlpcBM6(new PLPCBM6(plpc.getID()));
            plpc.getPlpcBM6().setWeeklyUsage(cpDTO.getWeeklyUsage());
        }
        return plpc;
    }
    
    /**
     * Queries the AppServer singleton on each call, so module changes take effect for the next
     * screen selection or record built.
     */
    private static boolean hasBillingMethod6() {
        return AppServer.getInstance().hasModule(ABSModules.BILLINGMETHOD6);
    }

}
