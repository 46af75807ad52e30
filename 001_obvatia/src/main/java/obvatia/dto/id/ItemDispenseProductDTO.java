/*
 * Holds a product's numeric id plus its code and description text, in a serializable bean; the
 * fields start as 0 and null.
 */
package obvatia.dto.id;

import java.io.Serializable;

/**
 * A product the Item Dispense app may dispense.
 */
public class ItemDispenseProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	/**
	 * The code and description are kept exactly as set, with no trimming or length limit.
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
