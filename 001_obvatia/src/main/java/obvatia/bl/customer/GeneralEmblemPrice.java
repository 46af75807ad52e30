/*
 * Ties a GenericPrice to one product and size definition for emblem pricing. The amount, validity
 * dates and price list come from GenericPrice.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * General emblem price.
 */
public class GeneralEmblemPrice extends GenericPrice {

	private Product product;
	/**
	 * Either reference stays null until its setter runs.
	 */
	private SizeDefinition sizeDefinition;

	public GeneralEmblemPrice() {
	}

	public GeneralEmblemPrice(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
