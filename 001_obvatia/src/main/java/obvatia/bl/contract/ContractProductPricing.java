package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract product pricing.
 */
public class ContractProductPricing extends PersistentObject {

	/**
	 * Both percentages are doubles, 0.0 until set. Nothing here checks their range, so values
	 * above 100 or below 0 are kept.
	 */
	private double lossChargePercentage;
	private double srChargePercentage;

	public ContractProductPricing() {
	}

	public ContractProductPricing(long id) {
		super(id);
	}

	public double getLossChargePercentage() {
		return lossChargePercentage;
	}

	public void setLossChargePercentage(double lossChargePercentage) {
		this.lossChargePercentage = lossChargePercentage;
	}

	public double getSrChargePercentage() {
		return srChargePercentage;
	}

	public void setSrChargePercentage(double srChargePercentage) {
		this.srChargePercentage = srChargePercentage;
	}
}
