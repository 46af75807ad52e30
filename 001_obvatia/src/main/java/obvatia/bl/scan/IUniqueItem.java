package obvatia.bl.scan;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * What unique items and ragged items have in common for buy-out processing: the item, its product,
 * size and finishing method.
 */
public interface IUniqueItem {

	/**
	 * The id of the item itself, not the id of its product or size.
	 */
	long getID();

	Product getProduct();

	SizeDefinition getSizeDefinition();

	FinishingMethod getFinishingMethod();

}
