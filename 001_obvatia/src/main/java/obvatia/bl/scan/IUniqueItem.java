package obvatia.bl.scan;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

/**
 * IUniqueItem.
 */
public interface IUniqueItem {

	// generated-members
	public FinishingMethod getFinishingMethod() throws ServerArchipelException;

	public Product getProduct() throws ServerArchipelException;

	public SizeDefinition getSizeDefinition() throws ServerArchipelException;

}
