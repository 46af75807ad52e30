/*
 * Adds a size definition to the discount fields that GenericDiscount takes from GenericPrice.
 */
package obvatia.bl.customer;

import obvatia.bl.product.SizeDefinition;

/**
 * General wash discount.
 */
public class GeneralWashDiscount extends GenericDiscount {

	private SizeDefinition sizeDefinition;

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
