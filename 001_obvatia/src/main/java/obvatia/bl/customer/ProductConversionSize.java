package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Product conversion size.
 */
public class ProductConversionSize extends PersistentObject {

	private Object destinationSizeDefinition;
	private ProductConversion productConversion;

	public Object getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}
}
