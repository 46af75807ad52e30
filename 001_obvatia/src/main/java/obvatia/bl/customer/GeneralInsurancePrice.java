/*
 * Holds a general insurance price tied to a product, a size definition and a finishing method. The
 * amount, dates and price list are inherited from GenericPrice.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * General insurance price.
 */
public class GeneralInsurancePrice extends GenericPrice {

	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralInsurancePrice() {
	}

	public GeneralInsurancePrice(long id) {
		super(id);
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/** The garments (product, size and finishing method) the price was found for. */
	public void setPriceFor(Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod) {
		// All three references are replaced together, so passing null for one of them clears it.
		// This class has no separate setter for any of the three.
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
	}
}
