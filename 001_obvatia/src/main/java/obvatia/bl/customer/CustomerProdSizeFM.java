package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Customer prod size f m.
 */
public class CustomerProdSizeFM extends PersistentObject {

	private Customer customer;
	private FinishingMethod finishingMethod;
	private Product product;
	private int qty;
	private SizeDefinition sizeDefinition;

	public Customer getCustomer() {
		return customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public int getQty() {
		return qty;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
