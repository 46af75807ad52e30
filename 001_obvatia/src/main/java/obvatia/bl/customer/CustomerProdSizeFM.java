/*
 * Holds a quantity for one combination of customer, product, size definition and finishing method.
 * The full constructor sets all five values, and afterwards they can only be read. The no-argument
 * constructor leaves the references null and the quantity 0.
 */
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

	public CustomerProdSizeFM() {
	}

	/** The quantity of the customer's product, size and finishing method. */
	public CustomerProdSizeFM(Customer customer, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, int qty) {
		// No id is passed on here; only the five values are stored.
		this.customer = customer;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
		this.qty = qty;
	}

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
