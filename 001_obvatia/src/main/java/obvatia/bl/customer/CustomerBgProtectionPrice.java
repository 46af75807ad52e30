/*
 * Extends GenericPrice with the customer, product, size definition and int price component code
 * the price applies to. Setters store references as given, and of these only the product has a
 * getter here.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Customer bg protection price.
 */
public class CustomerBgProtectionPrice extends GenericPrice {

	private Customer customer;
	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;

	public CustomerBgProtectionPrice() {
	}

	public CustomerBgProtectionPrice(long id) {
		super(id);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setPriceComponent(int priceComponent) {
		this.priceComponent = priceComponent;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
