/*
 * Charge settings for a contract component. It holds boolean switches for single charges, int
 * settings whose values this class does not interpret, and an optional link to a
 * ContractComponentBgProtection. No constructor is declared, so only the implicit no-argument one
 * exists. On a new instance every switch is false, every int is 0 and the link is null until a
 * setter fills it.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract component grm charges.
 */
public class ContractComponentGrmCharges extends PersistentObject {

	/**
	 * Null until set, and the getter returns the stored reference itself.
	 */
	private ContractComponentBgProtection budgetProtectionComponent;
	/**
	 * Each boolean switch below reads false until its setter is called.
	 */
	private boolean chargeExchangeCharge;
	private boolean chargeLossCharge;
	private boolean chargePrepCharge;
	/**
	 * A plain int that is 0 by default; the setter checks no range, so any value, negatives
	 * included, is stored as given.
	 */
	private int chargeRepairs;
	/**
	 * A separate value from chargeRepairs and not derived from it; it follows the same storage
	 * rules.
	 */
	private int chargeRepairsCOG;
	private boolean chargeResidualValue;
	private boolean customGarmentCharge;
	/**
	 * Stored as given; this class attaches no meaning to any of its values.
	 */
	private int garmentRentSpecification;
	private boolean merchandiseBuyoutCharge;
	private boolean noEmblemCharge1stInvoice;
	/**
	 * Independent of chargePrepCharge: setting either flag leaves the other as it was, so both can
	 * be true at once.
	 */
	private boolean noPrepCharge1stInvoice;
	private boolean specialSizeCharge;
	private boolean useProdSizeSurchargePricing;
	/**
	 * An int kept as given, 0 on a new instance.
	 */
	private int variableServices;

	public ContractComponentBgProtection getBudgetProtectionComponent() {
		return budgetProtectionComponent;
	}

	/**
	 * Accepts null, which clears the link.
	 */
	public void setBudgetProtectionComponent(ContractComponentBgProtection budgetProtectionComponent) {
		this.budgetProtectionComponent = budgetProtectionComponent;
	}

	public boolean isChargeExchangeCharge() {
		return chargeExchangeCharge;
	}

	public void setChargeExchangeCharge(boolean chargeExchangeCharge) {
		this.chargeExchangeCharge = chargeExchangeCharge;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public boolean isChargePrepCharge() {
		return chargePrepCharge;
	}

	public void setChargePrepCharge(boolean chargePrepCharge) {
		this.chargePrepCharge = chargePrepCharge;
	}

	public int getChargeRepairs() {
		return chargeRepairs;
	}

	public void setChargeRepairs(int chargeRepairs) {
		this.chargeRepairs = chargeRepairs;
	}

	public int getChargeRepairsCOG() {
		return chargeRepairsCOG;
	}

	public void setChargeRepairsCOG(int chargeRepairsCOG) {
		this.chargeRepairsCOG = chargeRepairsCOG;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public boolean isCustomGarmentCharge() {
		return customGarmentCharge;
	}

	public void setCustomGarmentCharge(boolean customGarmentCharge) {
		this.customGarmentCharge = customGarmentCharge;
	}

	public int getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public boolean isNoEmblemCharge1stInvoice() {
		return noEmblemCharge1stInvoice;
	}

	public void setNoEmblemCharge1stInvoice(boolean noEmblemCharge1stInvoice) {
		this.noEmblemCharge1stInvoice = noEmblemCharge1stInvoice;
	}

	public boolean isNoPrepCharge1stInvoice() {
		return noPrepCharge1stInvoice;
	}

	public void setNoPrepCharge1stInvoice(boolean noPrepCharge1stInvoice) {
		this.noPrepCharge1stInvoice = noPrepCharge1stInvoice;
	}

	public boolean isSpecialSizeCharge() {
		return specialSizeCharge;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	public boolean isUseProdSizeSurchargePricing() {
		return useProdSizeSurchargePricing;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	public int getVariableServices() {
		return variableServices;
	}

	public void setVariableServices(int variableServices) {
		this.variableServices = variableServices;
	}
}
