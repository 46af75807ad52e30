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

}
