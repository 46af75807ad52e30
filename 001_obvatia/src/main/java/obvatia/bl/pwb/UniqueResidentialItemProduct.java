/*
 * Adds a product link to a UniqueResidentialItem, so an item carries both its client and its
 * product; the id constructor passes the id up the chain.
 */
package obvatia.bl.pwb;

import obvatia.bl.product.Product;

/**
 * Unique residential item product.
 */
public class UniqueResidentialItemProduct extends UniqueResidentialItem {

	private static final long serialVersionUID = 1L;

	public UniqueResidentialItemProduct() {
	}

	public UniqueResidentialItemProduct(long id) {
		super(id);
	}

	private Product product;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
