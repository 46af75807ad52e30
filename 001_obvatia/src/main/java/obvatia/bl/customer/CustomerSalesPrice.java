/*
 * A GenericPrice at which one customer buys a product, narrowed by a size billing group and a size
 * definition. The customer is held by id, and the product, group and size as objects; all four
 * have setters. The ratification start date, timestamp and user id, and an int volume, can only be
 * read through this class.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;

/**
 * Customer sales price.
 */
public class CustomerSalesPrice extends GenericPrice {

	private long customerID;
	private Product product;
	private SizeBillingGroup sizeBillingGroup;
	/**
	 * Both a size billing group and a size definition can be set, and this class does not check
	 * that they agree.
	 */
	private SizeDefinition sizeDefinition;
	private java.sql.Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	/**
	 * An int volume with a getter but no setter in this class.
	 */
	private int volume;

	public CustomerSalesPrice(long id) {
		super(id);
	}

	public CustomerSalesPrice() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public java.sql.Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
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

	public int getVolume() {
		return volume;
	}
}
