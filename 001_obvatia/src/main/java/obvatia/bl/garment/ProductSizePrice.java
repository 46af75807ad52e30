/*
 * Value-style object for a product id, size definition id and price. Equality and hash use just
 * these three fields, so the object can serve as a key in hash maps and sets.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * ProductSizePrice business object.
 */
public class ProductSizePrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ProductSizePrice() {
	}

	public ProductSizePrice(long id) {
		super(id);
	}

	/**
	 * Sets the three key fields only. The superclass no-argument constructor runs implicitly, so
	 * no id is passed.
	 */
	public ProductSizePrice(long productID, long sizeDefinitionID, double price) {
		this.product_ID = productID;
		this.sizeDefinition_ID = sizeDefinitionID;
		this.price = price;
	}

	/** The same product, size and price (used as a key of the lines per product, size and price). */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProductSizePrice)) {
			return false;
		}
		ProductSizePrice p = (ProductSizePrice) o;
		// Double.compare treats two NaN prices as equal but 0.0 and -0.0 as different, which
		// matches the boxed Double hashing below. For example, keys with prices 0.0 and -0.0 are
		// unequal.
		return p.product_ID == product_ID && p.sizeDefinition_ID == sizeDefinition_ID && Double.compare(p.price, price) == 0;
	}

	/**
	 * The id is not part of the hash or of equality, so two rows with the same product, size and
	 * price are equal. Changing any of the three fields after the object is placed in a hash set
	 * leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		return java.util.Objects.hash(product_ID, sizeDefinition_ID, price);
	}

	private double price;
	private long product_ID;
	private long sizeDefinition_ID;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getProduct_ID() {
		return product_ID;
	}

	public void setProduct_ID(long product_ID) {
		this.product_ID = product_ID;
	}

	public long getSizeDefinition_ID() {
		return sizeDefinition_ID;
	}

	public void setSizeDefinition_ID(long sizeDefinition_ID) {
		this.sizeDefinition_ID = sizeDefinition_ID;
	}

}
