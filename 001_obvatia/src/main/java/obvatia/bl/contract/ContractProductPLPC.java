package obvatia.bl.contract;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * Contract product p l p c.
 */
public class ContractProductPLPC extends PersistentObject {

	private ProductListPerCustomer plpc;
	/**
	 * Has a getter only, so nothing in this class sets it; it starts null.
	 */
	private java.sql.Date dateActive;

	public ContractProductPLPC() {
	}

	public ContractProductPLPC(long id) {
		super(id);
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}
}
