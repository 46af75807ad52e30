package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Product list per customer.
 */
public class ProductListPerCustomer extends PersistentObject {

	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:165: this.createWashLOGLine = this.createWashLOGLine && !(settingsAndModules.isAUS() && (plpc.getBillingMethod() == ProductListPerCustomer.BILLING_METHOD_R
	public static final int BILLING_METHOD_RENTONLY = 0;
	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:119: && (plpc.getBillingMethod() == ProductListPerCustomer.BILLING_METHOD_UNITEX)
	public static final int BILLING_METHOD_UNITEX = 0;
	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:178: if (plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_LEASE_WASH_ONLY_FOR_COG
	public static final int CHARGE_LEASE_WASH_ONLY_FOR_COG = 0;
	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:179: || plpc.getChargeWashesOnlyForCOG() == ProductListPerCustomer.CHARGE_ONLY_DELIVERY_WASHES_FOR_COG) {
	public static final int CHARGE_ONLY_DELIVERY_WASHES_FOR_COG = 0;
	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:118: && (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT)
	public static final int MERCHANDISE_TYPE_GARMENT = 0;
	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:399: wash ? this.wDiscountLists : null, wash ? ProductListPerCustomer.PRICE_USAGE_LEASE : ProductListPerCustomer.PRICE_USAGE_MERCHANDISE);
	public static final int PRICE_USAGE_LEASE = 0;
	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:399: wash ? this.wDiscountLists : null, wash ? ProductListPerCustomer.PRICE_USAGE_LEASE : ProductListPerCustomer.PRICE_USAGE_MERCHANDISE);
	public static final int PRICE_USAGE_MERCHANDISE = 0;
	private boolean alreadyInvoiced;
	private boolean automaticSales;
	private int billingMethod;
	private int budgetUsage;
	private boolean changesPerWeek;
	private int chargeWashesOnlyForCOG;
	private String customCode;
	private String customDescription;
	private Customer customer;
	private CustomerBudgetDefinition customerBudegetDef;
	private long customerID;
	private boolean customerRelated;
	private java.sql.Date dateActive;
	private DeliveryScheme deeDeliveryScheme;
	private boolean dummy;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private int imageCare;
	private int inventoryInCirc;
	private int minFrequency;
	private int numberWashesSpecialTreatment;
	private PLPCBM6 plpcBM6;
	private PLPCBudgetProtection plpcBudgetProtection;
	private int priceUsage;
	private long processBU_ID;
	private Product product;
	private boolean productActive;
	private BusinessUnit rentBusinessUnit;
	private boolean rentPriceFrequency;
	private ResidualValueScheme residualValueScheme;
	private Object salesPerson;
	private SizeDefinition sizeDefinition;
	private int soilCountMethod;
	private double soilWeight;
	private List<PLPCDistribPointNoBudget> allPLPCDistribPointNoBudget;
	private int allowPreWash;
	private int allowReturnToStock;
	private int allowSales;
	private boolean autoReplacementDifference;
	private int autoSoil;
	private boolean bm1FixedWearers;
	private int chargeExcess;
	private int chargeRentNoReturnPoolAfterWeeks;
	private boolean chargeResValueNewOnly;
	private boolean codeUniquely;
	private java.sql.Date dateInactive;
	private java.sql.Date dateUtilCorrection;
	private int delayedEvenExchange;
	private boolean deliverReplaceQty;
	private ArrayList<DeliveryDay> deliveryDays;
	private Object deliveryLabelLayout;
	private double depositStockChargePercentage;
	private Object depreciationLossScheme;
	private Object descriptionChargeWashesOnlyForCOG;
	private int endRentDateMethod;
	private int freeQtyFrequency;
	private boolean invWashBasedOnSoil;
	private int inventoryBillingType;
	private boolean invoiceFreqRelatedRentPrice;
	private boolean lOGEnabled;
	private Object location;
	private double lossChargePercentage;
	private boolean minResidualValueAmount;
	private int minimumQuantity;
	private int minimumTurnAround;
	private boolean notChargeOutstandingLoans;
	private ArrayList onSiteInventoryAdjustmentLines;
	private float percentageAfterDepreciation;
	private double qtyFreeOfCharge;
	private int quantityReturned;
	private int resetRvUponReissue;
	private List seasonType;
	private boolean showFOCRentOnInvoice;
	private double srChargePercentage;
	private int srcChargeRent;
	private int srcMethod;
	private int srcPercentageBilledQty;
	private int srcPercentageDeliveredQty;
	private ArrayList washProcess;

	public ProductListPerCustomer() {
	}

	public ProductListPerCustomer(long id) {
		super(id);
	}

	public ProductListPerCustomer(Long p0) {
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentDn.java:175 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentDn.java:706 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentWearer.java:518
	public boolean isActive(Date p0) {
		return false;
	}

	public List<PLPCDistribPointNoBudget> getAllPLPCDistribPointNoBudget() {
		return allPLPCDistribPointNoBudget;
	}

	public int getAllowPreWash() {
		return allowPreWash;
	}

	public int getAllowReturnToStock() {
		return allowReturnToStock;
	}

	public int getAllowSales() {
		return allowSales;
	}

	public boolean isAlreadyInvoiced() {
		return alreadyInvoiced;
	}

	public void setAlreadyInvoiced(boolean alreadyInvoiced) {
		this.alreadyInvoiced = alreadyInvoiced;
	}

	public boolean isAutoReplacementDifference() {
		return autoReplacementDifference;
	}

	public int getAutoSoil() {
		return autoSoil;
	}

	public boolean isAutomaticSales() {
		return automaticSales;
	}

	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineLease.java:126 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineLease.java:152 001_obvatia/src/main/java/obvatia/bl/invgen/line/sales/InvoiceLineSales.java:99
	public boolean isBilledOnDate(Date p0) {
		return false;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public boolean isBm1FixedWearers() {
		return bm1FixedWearers;
	}

	public int getBudgetUsage() {
		return budgetUsage;
	}

	public void setBudgetUsage(int budgetUsage) {
		this.budgetUsage = budgetUsage;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashUtilityBean.java:514 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashUtilityBean.java:563 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashUtilityBean.java:688
	public boolean isCOGEnabled(boolean p0) {
		return false;
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getChargeExcess() {
		return chargeExcess;
	}

	public int getChargeRentNoReturnPoolAfterWeeks() {
		return chargeRentNoReturnPoolAfterWeeks;
	}

	public boolean isChargeResValueNewOnly() {
		return chargeResValueNewOnly;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:552 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashUtilityBean.java:279
	public void setCurrentDiscount(int p0, GenericDiscount p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:286 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:334 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:562
	public double getCurrentDiscountValue(int p0) {
		return 0;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/wof/WOFUtils.java:223 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentSQItem.java:489 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentSQItem.java:992
	public GenericPrice getCurrentPrice(int p0) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:592 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashUtilityBean.java:278 001_obvatia/src/main/java/obvatia/bl/scan/ImportShuttleProcessServer.java:2266
	public void setCurrentPrice(int p0, GenericPrice p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:285 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:333 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:561
	public double getCurrentPriceValue(int p0) {
		return 0;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public CustomerBudgetDefinition getCustomerBudegetDef() {
		return customerBudegetDef;
	}

	public void setCustomerBudegetDef(CustomerBudgetDefinition customerBudegetDef) {
		this.customerBudegetDef = customerBudegetDef;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public java.sql.Date getDateUtilCorrection() {
		return dateUtilCorrection;
	}

	public DeliveryScheme getDeeDeliveryScheme() {
		return deeDeliveryScheme;
	}

	public void setDeeDeliveryScheme(DeliveryScheme deeDeliveryScheme) {
		this.deeDeliveryScheme = deeDeliveryScheme;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public boolean isDeliverReplaceQty() {
		return deliverReplaceQty;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/RentBasedOnMaxInventoryCalculator.java:98
	public boolean isDeliveredOnDate(Date p0) {
		return false;
	}

	public ArrayList<DeliveryDay> getDeliveryDays() {
		return deliveryDays;
	}

	public Object getDeliveryLabelLayout() {
		return deliveryLabelLayout;
	}

	public double getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}

	public Object getDepreciationLossScheme() {
		return depreciationLossScheme;
	}

	public Object getDescriptionChargeWashesOnlyForCOG() {
		return descriptionChargeWashesOnlyForCOG;
	}

	public boolean isDummy() {
		return dummy;
	}

	public void setDummy(boolean dummy) {
		this.dummy = dummy;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public int getEndRentDateMethod() {
		return endRentDateMethod;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineEasyCare.java:54 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineImageCare.java:48
	public boolean isFirstBilledOnDate(Date p0) {
		return false;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public int getImageCare() {
		return imageCare;
	}

	public void setImageCare(int imageCare) {
		this.imageCare = imageCare;
	}

	public boolean isInvWashBasedOnSoil() {
		return invWashBasedOnSoil;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public int getInventoryInCirc() {
		return inventoryInCirc;
	}

	public void setInventoryInCirc(int inventoryInCirc) {
		this.inventoryInCirc = inventoryInCirc;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public boolean isLOGEnabled() {
		return lOGEnabled;
	}

	public Object getLocation() {
		return location;
	}

	public double getLossChargePercentage() {
		return lossChargePercentage;
	}

	public int getMinFrequency() {
		return minFrequency;
	}

	public void setMinFrequency(int minFrequency) {
		this.minFrequency = minFrequency;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineUnderuse.java:283
	public long getMinQuantityToInvoice(int p0, int p1) {
		return 0;
	}

	public boolean isMinResidualValueAmount() {
		return minResidualValueAmount;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public int getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public boolean isNotChargeOutstandingLoans() {
		return notChargeOutstandingLoans;
	}

	public void setNumberWashesSpecialTreatment(int numberWashesSpecialTreatment) {
		this.numberWashesSpecialTreatment = numberWashesSpecialTreatment;
	}

	public ArrayList getOnSiteInventoryAdjustmentLines() {
		return onSiteInventoryAdjustmentLines;
	}

	public float getPercentageAfterDepreciation() {
		return percentageAfterDepreciation;
	}

	public PLPCBM6 getPlpcBM6() {
		return plpcBM6;
	}

	public void setPlpcBM6(PLPCBM6 plpcBM6) {
		this.plpcBM6 = plpcBM6;
	}

	public PLPCBudgetProtection getPlpcBudgetProtection() {
		return plpcBudgetProtection;
	}

	public void setPlpcBudgetProtection(PLPCBudgetProtection plpcBudgetProtection) {
		this.plpcBudgetProtection = plpcBudgetProtection;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineAutoReplace.java:57 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineReplaceLoss.java:45
	public boolean isPriceZero(int p0) {
		return false;
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public boolean isProductActive() {
		return productActive;
	}

	public void setProductActive(boolean productActive) {
		this.productActive = productActive;
	}

	public double getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public BusinessUnit getRentBusinessUnit() {
		return rentBusinessUnit;
	}

	public void setRentBusinessUnit(BusinessUnit rentBusinessUnit) {
		this.rentBusinessUnit = rentBusinessUnit;
	}

	public void setRentPriceFrequency(boolean rentPriceFrequency) {
		this.rentPriceFrequency = rentPriceFrequency;
	}

	public int getResetRvUponReissue() {
		return resetRvUponReissue;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:3582
	public static boolean isReturnMerchandiseForDeeDeliveryScheme(int p0) {
		return false;
	}

	public Object getSalesPerson() {
		return salesPerson;
	}

	public void setSalesPerson(Object salesPerson) {
		this.salesPerson = salesPerson;
	}

	public List getSeasonType() {
		return seasonType;
	}

	public boolean isShowFOCRentOnInvoice() {
		return showFOCRentOnInvoice;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public double getSrChargePercentage() {
		return srChargePercentage;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public int getSrcPercentageBilledQty() {
		return srcPercentageBilledQty;
	}

	public int getSrcPercentageDeliveredQty() {
		return srcPercentageDeliveredQty;
	}

	public ArrayList getWashProcess() {
		return washProcess;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/ProductListPerCustomerAdditional.java:474
	public ProductListPerCustomer copyPLPC() {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:1326 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashUtilityBean.java:219
	public ProductListPerCustomer makeCopy() {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:79 001_obvatia/src/main/java/obvatia/bl/invgen/line/InvoiceLineResidentialWash.java:403 001_obvatia/src/main/java/obvatia/bl/invgen/line/sales/InvoiceLineSales.java:92
	public boolean shouldInvoice(int p0, int p1) {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashUtilityBean.java:523
	public boolean shouldInvoice(int p0, int p1, boolean p2, boolean p3, boolean p4) {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:825
	public boolean shouldInvoice(int p0, int p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6) {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:815
	public boolean shouldInvoiceDirectEU(int p0) {
		return false;
	}
}
