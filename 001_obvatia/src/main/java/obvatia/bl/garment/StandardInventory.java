/*
 * Holds one standard inventory row: for a wearer function and a product, a put-in-use count. All
 * members are unchecked getter and setter pairs.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Product;
import obvatia.bl.PersistentObject;

/**
 * StandardInventory business object.
 */
public class StandardInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		super(id);
	}

	private WearerFunction wearerFunction;
	private Product product;
	/**
	 * This is an int that defaults to 0. Nothing here limits its range.
	 */
	private int putInUse;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPutInUse() {
		return putInUse;
	}

	public void setPutInUse(int putInUse) {
		this.putInUse = putInUse;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

}
