package obvatia.dto.id;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Answer to the Item Dispense app: the web user and the dispensable products.
 */
public class ItemDispenseWebUserDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive: reads 0 until set, so an absent user cannot be told apart from ID 0.
	 */
	private long webUserID;
	private List<ItemDispenseProductDTO> products;

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public List<ItemDispenseProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<ItemDispenseProductDTO> products) {
		this.products = products;
	}
}
