/*
 * Pairs a product conversion with a destination size definition. Both fields have getters only,
 * and neither constructor fills them.
 */
package obvatia.bl.customer;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * Product conversion size.
 */
public class ProductConversionSize extends PersistentObject {

	public ProductConversionSize() {
	}

	public ProductConversionSize(long id) {
		super(id);
	}

	private SizeDefinition destinationSizeDefinition;
	private ProductConversion productConversion;

	public SizeDefinition getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}
}
