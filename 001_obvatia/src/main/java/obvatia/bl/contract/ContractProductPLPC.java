package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * Contract product p l p c.
 */
public class ContractProductPLPC extends PersistentObject {

	private ProductListPerCustomer plpc;

	public ContractProductPLPC() {
	}

	public ContractProductPLPC(long id) {
		super(id);
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}
}
