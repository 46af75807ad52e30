/*
 * Holds a general bg protection price for a product in a size definition, with a price component
 * number. The date, amount and price-list fields come from GenericPrice.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * General bg protection price.
 */
public class GeneralBgProtectionPrice extends GenericPrice {

	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralBgProtectionPrice() {
	}

	public GeneralBgProtectionPrice(long id) {
		super(id);
	}

	public int getPriceComponent() {
		return priceComponent;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
