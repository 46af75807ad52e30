/*
 * Holds one customer's settings for one product: billing method, active dates, delivery days,
 * cached prices and many flags read during invoicing. Besides plain accessors, it answers date
 * questions from dateActive, dateInactive and the deliveryDays list: whether the row is active on
 * a date, and whether a date's weekday is billed, delivered or the first billed day. shouldInvoice
 * decides whether an invoice line of a given type and kind may be produced, and its shorter
 * overloads fill the extra flags with false. Prices and discounts found for the current invoice
 * are cached per type in two maps, which makeCopy duplicates so a copy holds its own.
 */
package obvatia.bl.customer;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.Employee;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.billing.InvoiceLine;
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

	/** Billing method: rent only, washes are not charged. */
	public static final int BILLING_METHOD_RENTONLY = 7;
	/** Billing method: rent and washes per unit exchanged. */
	public static final int BILLING_METHOD_UNITEX = 8;
	/** Washes of leased garments are charged only for customer-owned garments. */
	public static final int CHARGE_LEASE_WASH_ONLY_FOR_COG = 1;
	/** Only the delivered washes are charged for customer-owned garments. */
	public static final int CHARGE_ONLY_DELIVERY_WASHES_FOR_COG = 2;
	/** Type of merchandise of garments (1 non-garments, 2 garments, 3 sales, 4 emblems, 5 residential). */
	public static final int MERCHANDISE_TYPE_GARMENT = 2;
	/** Price usage: the lease (wash) price. */
	public static final int PRICE_USAGE_LEASE = 1;
	/** Price usage: the merchandise (sales) price. */
	public static final int PRICE_USAGE_MERCHANDISE = 2;
	/**
	 * Once true, shouldInvoice refuses periodical lines for this row; copyPLPC resets it to false
	 * on the copy.
	 */
	private boolean alreadyInvoiced;
	private boolean automaticSales;
	/**
	 * shouldInvoice compares this with BILLING_METHOD_RENTONLY to keep wash lines off the invoice.
	 */
	private int billingMethod;
	private int budgetUsage;
	private boolean changesPerWeek;
	/**
	 * Any nonzero value, together with the system flag passed to isCOGEnabled, lets wash lines
	 * through under rent only.
	 */
	private int chargeWashesOnlyForCOG;
	private String customCode;
	private String customDescription;
	private Customer customer;
	private CustomerBudgetDefinition customerBudegetDef;
	/**
	 * Fallback id, read by getCustomerID only while customer is null; setCustomer leaves it
	 * unchanged.
	 */
	private long customerID;
	private boolean customerRelated;
	/**
	 * Inclusive lower bound used by isActive; null means no lower bound.
	 */
	private java.sql.Date dateActive;
	private DeliveryScheme deeDeliveryScheme;
	/**
	 * A dummy row makes every shouldInvoice call return true before any other check.
	 */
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
	private Employee salesPerson;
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
	/**
	 * Exclusive upper bound used by isActive; null means the row has no end.
	 */
	private java.sql.Date dateInactive;
	private java.sql.Date dateUtilCorrection;
	private int delayedEvenExchange;
	private boolean deliverReplaceQty;
	/**
	 * Each entry carries a day number compared with isoWeekday (1 Monday to 7 Sunday) and a
	 * delivery type; a null list makes every weekday check return false.
	 */
	private ArrayList<DeliveryDay> deliveryDays;
	private LabelLayout deliveryLabelLayout;
	private double depositStockChargePercentage;
	private ResidualValueScheme depreciationLossScheme;
	private String descriptionChargeWashesOnlyForCOG;
	private int endRentDateMethod;
	private int freeQtyFrequency;
	private boolean invWashBasedOnSoil;
	private int inventoryBillingType;
	private boolean invoiceFreqRelatedRentPrice;
	private boolean lOGEnabled;
	private String location;
	private double lossChargePercentage;
	private boolean minResidualValueAmount;
	/**
	 * Base of getMinQuantityToInvoice, taken per week or once per period depending on the underuse
	 * method.
	 */
	private int minimumQuantity;
	private int minimumTurnAround;
	private boolean notChargeOutstandingLoans;
	private ArrayList onSiteInventoryAdjustmentLines;
	private float percentageAfterDepreciation;
	private double qtyFreeOfCharge;
	private int quantityReturned;
	private int resetRvUponReissue;
	private SeasonType seasonType;
	private boolean showFOCRentOnInvoice;
	private double srChargePercentage;
	private int srcChargeRent;
	private int srcMethod;
	private int srcPercentageBilledQty;
	private int srcPercentageDeliveredQty;
	private obvatia.bl.product.WashingProcess washProcess;

	/** Delivery day type of a day on which is only delivered, not billed ('B' days are billed too). */
	public static final int DELIVERY_TYPE_DELIVERY = 'D';
	/** Delivery day type of a day on which is only billed, not delivered. */
	public static final int DELIVERY_TYPE_BILLING = 2;
	/** Delayed even exchange setting under which the merchandise is returned on the next delivery. */
	public static final int DELAYED_EVEN_EXCHANGE_RETURN = 2;

	/** The prices and discounts found for the current invoice, per price type. */
	private Map<Integer, GenericPrice> currentPrices = new HashMap<>();
	/**
	 * A type without an entry reads as 0 in getCurrentDiscountValue, the same as a stored discount
	 * of 0.
	 */
	private Map<Integer, GenericDiscount> currentDiscounts = new HashMap<>();

	public ProductListPerCustomer() {
	}

	public ProductListPerCustomer(long id) {
		super(id);
	}

	public ProductListPerCustomer(Long id) {
		super(id);
	}

	/** Whether the row is active on the date: from its active date up to, not including, its inactive date. */
	public boolean isActive(Date date) {
		// With both bounds null the result is true and the date is never read; otherwise a null
		// date makes before() throw. A row inactive from a given day is no longer active on that
		// day, but is active on its own active date.
		return (dateActive == null || !date.before(dateActive)) && (dateInactive == null || date.before(dateInactive));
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

	public boolean isBilledOnDate(Date date) {
		// True when some delivery day on the date's weekday has a type other than
		// DELIVERY_TYPE_DELIVERY; false for a null date or null delivery days.
		return hasDayOnDate(date, DELIVERY_TYPE_DELIVERY);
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

	public boolean isCOGEnabled(boolean ssCogEnabled) {
		// Both the passed system flag and a nonzero chargeWashesOnlyForCOG are needed;
		// shouldInvoice relies on this for rent-only wash lines.
		return ssCogEnabled && chargeWashesOnlyForCOG != 0;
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

	public void setCurrentDiscount(int type, GenericDiscount discount) {
		currentDiscounts.put(type, discount);
	}

	public double getCurrentDiscountValue(int type) {
		GenericDiscount discount = currentDiscounts.get(type);
		// A missing discount gives 0.
		return discount == null ? 0 : discount.getPrice();
	}

	public GenericPrice getCurrentPrice(int type) {
		// Returns null when no price of this type was set, unlike getCurrentPriceValue.
		return currentPrices.get(type);
	}

	public void setCurrentPrice(int type, GenericPrice price) {
		currentPrices.put(type, price);
	}

	public double getCurrentPriceValue(int type) {
		GenericPrice price = currentPrices.get(type);
		// A missing price gives 0, so isPriceZero cannot tell an unset price from a zero one.
		return price == null ? 0 : price.getPrice();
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
		// Prefers the id of the customer object when one is set, so setCustomer wins over the
		// stored id.
		return customer != null ? customer.getID() : customerID;
	}

	/** The line moves to the customer (its CUSTOMER_ID is that of {@link #getCustomer()}). */
	public void setCustomerID(long customerID) {
		// Storing the id and building a new Customer from it keeps getCustomerID in step with the
		// new id; any Customer object set earlier is dropped.
		this.customerID = customerID;
		this.customer = new Customer(customerID);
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

	public boolean isDeliveredOnDate(Date date) {
		// Same test as isBilledOnDate, but it leaves out days of type DELIVERY_TYPE_BILLING
		// instead of DELIVERY_TYPE_DELIVERY.
		return hasDayOnDate(date, DELIVERY_TYPE_BILLING);
	}

	public ArrayList<DeliveryDay> getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(ArrayList<DeliveryDay> deliveryDays) {
		this.deliveryDays = deliveryDays;
	}

	public LabelLayout getDeliveryLabelLayout() {
		return deliveryLabelLayout;
	}

	public double getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}

	public ResidualValueScheme getDepreciationLossScheme() {
		return depreciationLossScheme;
	}

	public String getDescriptionChargeWashesOnlyForCOG() {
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

	public boolean isFirstBilledOnDate(Date date) {
		// Only a billed date can be the first one, and a null date already fails isBilledOnDate,
		// so isoWeekday below never receives null.
		if (!isBilledOnDate(date) || deliveryDays == null) {
			return false;
		}
		int weekday = isoWeekday(date);
		for (DeliveryDay day : deliveryDays) {
			// Any non-delivery-type day earlier in the week means an earlier billed day exists.
			// Example: days Monday (1) and Thursday (4), both of type DELIVERY_TYPE_BILLING; for a
			// Thursday, Monday's 1 < 4 gives false, and for a Monday the result is true. List
			// order does not matter.
			if (day.getDeliveryType() != DELIVERY_TYPE_DELIVERY && day.getDayNumber() < weekday) {
				return false;
			}
		}
		return true;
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

	public String getLocation() {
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

	/**
	 * The cast to long before multiplying avoids int overflow, and noWeeks of 0 or less counts as
	 * one week. Example: minimum 10 with method 1 and 4 weeks gives 40, with 0 weeks gives 10, and
	 * with any other method gives 10.
	 */
	public long getMinQuantityToInvoice(int underUseMethod, int noWeeks) {
		// Underuse method 1 asks the minimum quantity per week of the period, any other the
		// minimum quantity once per period.
		return underUseMethod == 1 ? (long) minimumQuantity * Math.max(noWeeks, 1) : minimumQuantity;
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

	public boolean isPriceZero(int type) {
		// Also true when no price of the type has been set.
		return getCurrentPriceValue(type) == 0;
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

	public static boolean isReturnMerchandiseForDeeDeliveryScheme(int delayedEvenExchange) {
		// Static and fed the setting as an argument, not this row's field; only
		// DELAYED_EVEN_EXCHANGE_RETURN gives true.
		return delayedEvenExchange == DELAYED_EVEN_EXCHANGE_RETURN;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}

	public SeasonType getSeasonType() {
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

	public obvatia.bl.product.WashingProcess getWashProcess() {
		return washProcess;
	}

	public ProductListPerCustomer copyPLPC() {
		// Starts from makeCopy, so the copy has its own price and discount maps; then id 0 and a
		// cleared invoiced flag let it act as a new row that periodical lines can still go on.
		ProductListPerCustomer copy = makeCopy();
		copy.setID(0);
		copy.alreadyInvoiced = false;
		return copy;
	}

	public ProductListPerCustomer makeCopy() {
		ProductListPerCustomer copy = (ProductListPerCustomer) clone();
		// clone() comes from PersistentObject, and the maps get new HashMaps so puts on the copy
		// leave the original's maps unchanged. The entries still point to the same GenericPrice
		// and GenericDiscount objects.
		copy.currentPrices = new HashMap<>(currentPrices);
		copy.currentDiscounts = new HashMap<>(currentDiscounts);
		return copy;
	}

	public boolean shouldInvoice(int invoiceLineType, int invoiceLinesKind) {
		// With every flag false, wash lines of a rent-only row are refused, since
		// isCOGEnabled(false) is always false.
		return shouldInvoice(invoiceLineType, invoiceLinesKind, false, false, false, false, false);
	}

	public boolean shouldInvoice(int invoiceLineType, int invoiceLinesKind, boolean hasUnderUse, boolean ssCogEnabled, boolean p4) {
		// Passes false for hasHeavySoil and ssChargeWashChangesWeek.
		return shouldInvoice(invoiceLineType, invoiceLinesKind, hasUnderUse, ssCogEnabled, p4, false, false);
	}

	public boolean shouldInvoice(int invoiceLineType, int invoiceLinesKind, boolean hasUnderUse, boolean ssCogEnabled, boolean p4, boolean hasHeavySoil, boolean ssChargeWashChangesWeek) {
		// The dummy check comes first, so a dummy row passes every line type and ignores
		// alreadyInvoiced.
		if (dummy) {
			return true;
		}
		// Example: billing method BILLING_METHOD_RENTONLY with chargeWashesOnlyForCOG 1 gives true
		// only when ssCogEnabled is true, and gives false with chargeWashesOnlyForCOG 0.
		if (invoiceLineType == InvoiceLine.WASH_INVOICE_LINE_TYPE) {
			// No wash lines under rent only, unless washes of customer-owned garments are charged.
			return billingMethod != BILLING_METHOD_RENTONLY || isCOGEnabled(ssCogEnabled);
		}
		// Sales lines need allowSales nonzero or automatic sales, and the periodical rule below
		// never applies to them.
		if (invoiceLineType == InvoiceLine.SALES_INVOICE_LINE_TYPE) {
			return getAllowSales() != 0 || automaticSales;
		}
		// Periodical lines (rent, underuse, minimum...) once per invoice period only.
		return invoiceLinesKind != InvoiceLine.PERIODICAL_INVOICE_LINES || !alreadyInvoiced;
	}

	public boolean shouldInvoiceDirectEU(int invoiceLineType) {
		// Passing the non-periodical kind means alreadyInvoiced never blocks a line here.
		return shouldInvoice(invoiceLineType, InvoiceLine.NON_PERIODICAL_INVOICE_LINES);
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	/** Whether one of the row's days falls on the weekday of the date, leaving out days of the given type. */
	private boolean hasDayOnDate(Date date, int excludedType) {
		// Null list or null date gives false rather than an exception, which the billed and
		// delivered checks rely on.
		if (deliveryDays == null || date == null) {
			return false;
		}
		int weekday = isoWeekday(date);
		for (DeliveryDay day : deliveryDays) {
			// The first matching day returns at once, so several entries for one weekday are
			// harmless.
			if (day.getDayNumber() == weekday && day.getDeliveryType() != excludedType) {
				return true;
			}
		}
		return false;
	}

	/** 1 for Monday up to 7 for Sunday. */
	private static int isoWeekday(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 to Saturday 7, so Monday's 2 becomes 1 and Sunday moves to 7.
		// The weekday comes from the default time zone.
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}
}
