/*
 * Billing settings of a contract product. They cover int codes such as the billing method,
 * inventory billing type, price usage and two compliancy rules, boolean switches, minimum
 * frequency, quantity and turnaround, a depreciation percentage, and links to a
 * ContractProductPricing and a ContractProductBM6. Values are stored exactly as given, and no
 * setter checks a range or relates one field to another. The BM6 link has a getter but no setter,
 * so nothing in this class assigns it and it is null after either constructor.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.bm6.ContractProductBM6;

/**
 * Contract product billing.
 */
public class ContractProductBilling extends PersistentObject {

	/**
	 * An int code kept as given and 0 on a new instance; this class gives no meaning to any value.
	 */
	private int billingMethod;
	private boolean changesPerWeek;
	private boolean chargeLossForPool;
	/**
	 * Named for days, but the setter stores zero or a negative number unchanged, like every int
	 * setter here.
	 */
	private int chargeLossUniquePoolDays;
	private boolean chargeOverUse;
	/**
	 * Named for weeks; as with the other ints, any value is stored without a check.
	 */
	private int chargeRentNoReturnPoolAfterWks;
	private int chargeRentNotReturned;
	private int chargeWashesOnlyForCOG;
	private int chargeWashesPack;
	/**
	 * compliancyRule and compliancyRulePricing are separate fields: setting one leaves the other
	 * unchanged, so the two can differ.
	 */
	private int compliancyRule;
	private int compliancyRulePricing;
	/**
	 * Link to the record holding the loss and SR charge percentages, null until set.
	 */
	private ContractProductPricing contractProductPricing;
	private boolean invWashBasedOnSoilCount;
	private int inventoryBillingType;
	/**
	 * invoiceFreqRelatedRentPrice and rentPricePerFrequency are separate flags, so either, both or
	 * neither may be true; nothing here settles how they combine.
	 */
	private boolean invoiceFreqRelatedRentPrice;
	private int minimumFrequency;
	private int minimumQuantity;
	/**
	 * A double, unlike the int minimums beside it, so fractional values are kept.
	 */
	private double minimumTurnAround;
	/**
	 * Held as a float while ContractProductPricing keeps its percentages as doubles. When the two
	 * are mixed this value is widened, so 0.1f compares unequal to 0.1.
	 */
	private float percentageAfterDepreciation;
	private int priceUsage;
	private boolean rentPricePerFrequency;
	private boolean returnStockAllowed;
	private ContractProductBM6 contractProductBM6;

	public ContractProductBilling() {
	}

	public ContractProductBilling(long id) {
		super(id);
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public boolean isChargeLossForPool() {
		return chargeLossForPool;
	}

	public void setChargeLossForPool(boolean chargeLossForPool) {
		this.chargeLossForPool = chargeLossForPool;
	}

	public int getChargeLossUniquePoolDays() {
		return chargeLossUniquePoolDays;
	}

	public void setChargeLossUniquePoolDays(int chargeLossUniquePoolDays) {
		this.chargeLossUniquePoolDays = chargeLossUniquePoolDays;
	}

	public boolean isChargeOverUse() {
		return chargeOverUse;
	}

	public void setChargeOverUse(boolean chargeOverUse) {
		this.chargeOverUse = chargeOverUse;
	}

	public int getChargeRentNoReturnPoolAfterWks() {
		return chargeRentNoReturnPoolAfterWks;
	}

	public void setChargeRentNoReturnPoolAfterWks(int chargeRentNoReturnPoolAfterWks) {
		this.chargeRentNoReturnPoolAfterWks = chargeRentNoReturnPoolAfterWks;
	}

	public int getChargeRentNotReturned() {
		return chargeRentNotReturned;
	}

	public void setChargeRentNotReturned(int chargeRentNotReturned) {
		this.chargeRentNotReturned = chargeRentNotReturned;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public int getChargeWashesPack() {
		return chargeWashesPack;
	}

	public void setChargeWashesPack(int chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public int getCompliancyRulePricing() {
		return compliancyRulePricing;
	}

	public void setCompliancyRulePricing(int compliancyRulePricing) {
		this.compliancyRulePricing = compliancyRulePricing;
	}

	public ContractProductBM6 getContractProductBM6() {
		return contractProductBM6;
	}

	public ContractProductPricing getContractProductPricing() {
		return contractProductPricing;
	}

	public void setContractProductPricing(ContractProductPricing contractProductPricing) {
		this.contractProductPricing = contractProductPricing;
	}

	public boolean isInvWashBasedOnSoilCount() {
		return invWashBasedOnSoilCount;
	}

	public void setInvWashBasedOnSoilCount(boolean invWashBasedOnSoilCount) {
		this.invWashBasedOnSoilCount = invWashBasedOnSoilCount;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean invoiceFreqRelatedRentPrice) {
		this.invoiceFreqRelatedRentPrice = invoiceFreqRelatedRentPrice;
	}

	public int getMinimumFrequency() {
		return minimumFrequency;
	}

	public void setMinimumFrequency(int minimumFrequency) {
		this.minimumFrequency = minimumFrequency;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public double getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public void setMinimumTurnAround(double minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public float getPercentageAfterDepreciation() {
		return percentageAfterDepreciation;
	}

	public void setPercentageAfterDepreciation(float percentageAfterDepreciation) {
		this.percentageAfterDepreciation = percentageAfterDepreciation;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public boolean isRentPricePerFrequency() {
		return rentPricePerFrequency;
	}

	public void setRentPricePerFrequency(boolean rentPricePerFrequency) {
		this.rentPricePerFrequency = rentPricePerFrequency;
	}

	public boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}

	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}
}
