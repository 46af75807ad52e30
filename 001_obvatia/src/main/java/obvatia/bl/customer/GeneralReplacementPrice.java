/*
 * Holds a general replacement price for a product and size definition, with a size billing group.
 * The amount, dates and price list come from GenericPrice.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;

/**
 * General replacement price.
 */
public class GeneralReplacementPrice extends GenericPrice {

	/**
	 * Product and size definition each have a getter and a setter, and the references are stored
	 * as given.
	 */
	private Product product;
	private SizeBillingGroup sizeBillingGroup;
	private SizeDefinition sizeDefinition;

	public GeneralReplacementPrice() {
	}

	public GeneralReplacementPrice(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
