/*
 * Describes a reason code through a code string, the int settings cancelInvoice, inventoryTrigger
 * and invoiceCategory, and boolean switches for charges, delivery history correction, sample issue
 * and lost-item processing. Each accessor reads or writes its field directly, and the class
 * derives nothing from the values. It extends PersistentObjectDesc.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * ReasonCode business object.
 */
public class ReasonCode extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public ReasonCode() {
	}

	public ReasonCode(long id) {
		super(id);
	}

	/**
	 * No range check is made on these ints; each starts at 0.
	 */
	private int cancelInvoice;
	private int inventoryTrigger;
	private boolean chargeResidualValue;
	private boolean chargeMBYO;

	public int getCancelInvoice() {
		return cancelInvoice;
	}

	public void setCancelInvoice(int cancelInvoice) {
		this.cancelInvoice = cancelInvoice;
	}

	public int getInventoryTrigger() {
		return inventoryTrigger;
	}

	public void setInventoryTrigger(int inventoryTrigger) {
		this.inventoryTrigger = inventoryTrigger;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	/**
	 * Reads the same field as isChargeMBYO further down, so the two getters always return the same
	 * value.
	 */
	public boolean getChargeMBYO() {
		return chargeMBYO;
	}

	public void setChargeMBYO(boolean chargeMBYO) {
		this.chargeMBYO = chargeMBYO;
	}

	/**
	 * Second field block; every boolean here starts false and the code string starts null.
	 */
	private String code;
	private int invoiceCategory;
	private boolean allowPrepCharges;
	private boolean chargeExchangeCharge;
	private boolean chargeRestockingFee;
	private boolean correctDeliveryHistory;
	private boolean sampleIssue;
	private boolean specialSizeCharge;
	/** Whether this is the reason given to the items processed as lost at settlement. */
	private boolean processLostItems;

	public boolean isProcessLostItems() {
		return processLostItems;
	}

	public void setProcessLostItems(boolean processLostItems) {
		this.processLostItems = processLostItems;
	}

	/**
	 * Returns the stored code string, null until setCode runs.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(int invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public boolean isAllowPrepCharges() {
		return allowPrepCharges;
	}

	public void setAllowPrepCharges(boolean allowPrepCharges) {
		this.allowPrepCharges = allowPrepCharges;
	}

	public boolean isChargeExchangeCharge() {
		return chargeExchangeCharge;
	}

	public void setChargeExchangeCharge(boolean chargeExchangeCharge) {
		this.chargeExchangeCharge = chargeExchangeCharge;
	}

	public boolean isChargeRestockingFee() {
		return chargeRestockingFee;
	}

	public void setChargeRestockingFee(boolean chargeRestockingFee) {
		this.chargeRestockingFee = chargeRestockingFee;
	}

	public boolean isCorrectDeliveryHistory() {
		return correctDeliveryHistory;
	}

	public void setCorrectDeliveryHistory(boolean correctDeliveryHistory) {
		this.correctDeliveryHistory = correctDeliveryHistory;
	}

	public boolean isSampleIssue() {
		return sampleIssue;
	}

	public void setSampleIssue(boolean sampleIssue) {
		this.sampleIssue = sampleIssue;
	}

	public boolean isSpecialSizeCharge() {
		return specialSizeCharge;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	/**
	 * Second reader of chargeMBYO beside getChargeMBYO; a change made through setChargeMBYO shows
	 * in both.
	 */
	public boolean isChargeMBYO() {
		return chargeMBYO;
	}

}
