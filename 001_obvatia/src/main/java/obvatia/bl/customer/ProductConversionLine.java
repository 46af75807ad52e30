/*
 * Links a conversion to the product-list row that is its destination, with a free-text remark. All
 * three fields have getters and no setters.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Product conversion line.
 */
public class ProductConversionLine extends PersistentObject {

	public ProductConversionLine() {
	}

	public ProductConversionLine(long id) {
		super(id);
	}

	private ProductListPerCustomer destinationPLPC;
	private ProductConversion productConversion;
	private String remark;

	public ProductListPerCustomer getDestinationPLPC() {
		return destinationPLPC;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public String getRemark() {
		return remark;
	}
}
