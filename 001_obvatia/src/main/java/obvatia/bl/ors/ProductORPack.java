/*
 * A Product subtype that adds no fields, only constructors.
 */
package obvatia.bl.ors;

import obvatia.bl.product.Product;

/**
 * ProductORPack business object.
 */
public class ProductORPack extends Product {

	private static final long serialVersionUID = 1L;

	public ProductORPack() {
	}

	public ProductORPack(long id) {
		super(id);
	}

}
