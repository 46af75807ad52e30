package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Asks the products that can be returned for a supplier and fabric.
 */
public class BPAReturnItemsRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as text, so leading zeros and non-digit characters pass through unchanged; both fields
	 * are null until set.
	 */
	private String supplierNumber;
	private String fabricType;

	public String getSupplierNumber() {
		return supplierNumber;
	}

	public void setSupplierNumber(String supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public String getFabricType() {
		return fabricType;
	}

	public void setFabricType(String fabricType) {
		this.fabricType = fabricType;
	}
}
