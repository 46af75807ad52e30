/*
 * Adds a size definition to the discount fields of GenericDiscount and GenericPrice.
 */
package obvatia.bl.customer;

import obvatia.bl.product.SizeDefinition;

/**
 * General rent discount.
 */
public class GeneralRentDiscount extends GenericDiscount {

	private SizeDefinition sizeDefinition;

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
