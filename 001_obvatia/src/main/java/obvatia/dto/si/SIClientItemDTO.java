/*
 * Response for one item looked up by ID code. It returns the code with the unique item id,
 * customer id, product code and product description, on top of the response fields
 * DTOMobileResponse holds.
 */
package obvatia.dto.si;

import obvatia.dto.DTOMobileResponse;

/**
 * An item looked up by its ID code on the serialized-item tag app.
 */
public class SIClientItemDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private String idCode;
	/**
	 * Primitive longs, so a response where no item or customer was set carries 0 for these ids.
	 */
	private long uniqueItemID;
	private long customerID;
	private String productCode;
	private String productDescription;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}
}
