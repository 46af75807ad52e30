/*
 * A contract of a customer, given by contract id, customer id and code, with its product lines
 * held as a list of RSContractProdDTO.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

/**
 * A contract of a route-stop customer, as sent to the Route Assistant.
 */
public class RSContractsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long contractID;
	private long customerID;
	private String code;
	/**
	 * Null until set; the getter hands back the list itself, so edits made through it change this
	 * contract.
	 */
	private List<RSContractProdDTO> products;

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<RSContractProdDTO> getProducts() {
		return products;
	}

	public void setProducts(List<RSContractProdDTO> products) {
		this.products = products;
	}
}
