/*
 * Persistent container rent price for a customer, tied to a ContainerBillPerCustomer, with a
 * price, a priority and start and end dates.
 */
package obvatia.bl.customer.containerbilling;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Customer container rent price.
 */
public class CustomerContainerRentPrice extends PersistentObject {

	private ContainerBillPerCustomer containerBillperCustomer;
	/**
	 * endDate is a java.util.Date while startDate is a java.sql.Date, so the two dates are set
	 * with different types.
	 */
	private Date endDate;
	private double price;
	/**
	 * priority and endDate have setters only, so this class cannot read them back; on a new object
	 * priority is 0.
	 */
	private int priority;
	private java.sql.Date startDate;

	public CustomerContainerRentPrice() {
	}

	public CustomerContainerRentPrice(long id) {
		super(id);
	}

	public ContainerBillPerCustomer getContainerBillperCustomer() {
		return containerBillperCustomer;
	}

	public void setContainerBillperCustomer(ContainerBillPerCustomer containerBillperCustomer) {
		this.containerBillperCustomer = containerBillperCustomer;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}
}
