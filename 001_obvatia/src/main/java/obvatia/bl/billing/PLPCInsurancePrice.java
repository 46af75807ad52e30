/*
 * Persistent price of a product list line that applies from a start date, plus the moment the
 * price record was created; the id constructor sets only the identifier.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Business object PLPCInsurancePrice.
 */
public class PLPCInsurancePrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PLPCInsurancePrice() {
	}

	public PLPCInsurancePrice(long id) {
		setID(id);
	}

	/**
	 * Primitive, so an unset price reads 0.0 rather than null.
	 */
	private double price;
	/**
	 * A SQL date meant for the day alone, whereas creationTimestamp also keeps the time of day.
	 */
	private Date startDate;
	private Timestamp creationTimestamp;
	/** The product list line (customer, product, size) the price is for. */
	private long productListPerCustomerID;

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}
