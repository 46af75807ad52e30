/*
 * Holds a general wash price for a product, size definition and finishing method, on top of
 * GenericWashPrice. Each reference has its own getter and setter, unlike GeneralInsurancePrice,
 * which sets all three at once.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * General wash price.
 */
public class GeneralWashPrice extends GenericWashPrice {

	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralWashPrice() {
	}

	public GeneralWashPrice(long id) {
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

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
