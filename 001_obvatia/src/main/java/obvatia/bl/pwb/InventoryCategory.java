/*
 * Persistent bean describing an inventory category by code, with the product and client category
 * referenced by raw ids, a capped flag and a numeric category type, all plain fields with getters
 * and setters.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: inventory category.
 */
public class InventoryCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String categoryCode;

	public InventoryCategory() {
	}

	public InventoryCategory(long id) {
		super(id);
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	/**
	 * The ids are kept as longs rather than object links, so they stay 0 until set and are not
	 * checked to exist.
	 */
	private long productID;
	private long clientCategoryID;
	private boolean capped;
	private int categoryType;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getClientCategoryID() {
		return clientCategoryID;
	}

	public void setClientCategoryID(long clientCategoryID) {
		this.clientCategoryID = clientCategoryID;
	}

	public boolean isCapped() {
		return capped;
	}

	public void setCapped(boolean capped) {
		this.capped = capped;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

}
