package obvatia.bl.billing.bm6;

import obvatia.bl.customer.Day;
import obvatia.bl.contract.ContractProduct;

/**
 * Business object ContractProductBM6DelDays.
 */
public class ContractProductBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private Day defaultLoadPercentPerDay;

	public Day getDefaultLoadPercentPerDay() {
		return defaultLoadPercentPerDay;
	}

	public void setDefaultLoadPercentPerDay(Day defaultLoadPercentPerDay) {
		this.defaultLoadPercentPerDay = defaultLoadPercentPerDay;
	}

	private ContractProduct contractProduct;
	private double defaultCircInventoryMultiplier;

	public ContractProduct getContractProduct() {
		return contractProduct;
	}

	public void setContractProduct(ContractProduct contractProduct) {
		this.contractProduct = contractProduct;
	}

	public double getDefaultCircInventoryMultiplier() {
		return defaultCircInventoryMultiplier;
	}

	public void setDefaultCircInventoryMultiplier(double defaultCircInventoryMultiplier) {
		this.defaultCircInventoryMultiplier = defaultCircInventoryMultiplier;
	}
}
