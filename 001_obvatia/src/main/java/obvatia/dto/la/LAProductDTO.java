/*
 * Holds a product's numeric ID together with its code and description, with one getter and one
 * setter per field.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A product of a customer, as sent to the Linen Assistant.
 */
public class LAProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	/**
	 * A String kept apart from the numeric productID, so two products may be matched by either
	 * value.
	 */
	private String code;
	private String description;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
