/*
 * A GenericRentPrice tied to one entry of a customer's product list, with a ratification start
 * date, timestamp and user that are only read here. It also keeps the type of rent as a byte.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.product.SizeBillingGroup;

/**
 * Customer rent price.
 */
public class CustomerRentPrice extends GenericRentPrice {

	private ProductListPerCustomer productListPerCustomer;
	private java.sql.Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private byte typeOfRent;

	public CustomerRentPrice(long id) {
		super(id);
	}

	public CustomerRentPrice() {
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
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

	public byte getTypeOfRent() {
		return typeOfRent;
	}

	@Override
	public void setTypeOfRent(int typeOfRent) {
		// Passes the value to GenericRentPrice first, so both the parent and this byte copy
		// receive it.
		super.setTypeOfRent(typeOfRent);
		// The cast keeps the value only within -128 to 127; for example, 300 would be stored here
		// as 44.
		this.typeOfRent = (byte) typeOfRent;
	}
}
