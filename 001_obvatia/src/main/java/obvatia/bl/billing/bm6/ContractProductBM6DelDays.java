/*
 * Delivery-day BM6 factors for one ContractProduct, which the entry refers to directly instead of
 * to a ContractProductBM6 parent.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.customer.Day;
import obvatia.bl.contract.ContractProduct;

/**
 * Business object ContractProductBM6DelDays.
 */
public class ContractProductBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private ContractProduct contractProduct;

	public ContractProduct getContractProduct() {
		return contractProduct;
	}

	public void setContractProduct(ContractProduct contractProduct) {
		this.contractProduct = contractProduct;
	}

}
