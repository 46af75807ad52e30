/*
 * Ties a product group to a customer, with a customer-specific code and description. Customer and
 * group can only be set and code and description only read. Neither constructor touches any of the
 * four fields, so they start as null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductGroup;

/**
 * Product group per customer.
 */
public class ProductGroupPerCustomer extends PersistentObject {

	private Customer customer;
	private ProductGroup productGroup;
	private String customCode;
	private String customDescription;

	public ProductGroupPerCustomer() {
	}

	public ProductGroupPerCustomer(long id) {
		super(id);
	}

	public String getCustomCode() {
		return customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}
}
