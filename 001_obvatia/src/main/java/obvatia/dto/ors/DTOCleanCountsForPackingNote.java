/*
 * Groups a customer, a department, a distribution point and a delivery point in one Serializable
 * bean, whose accessors store and return the given objects. All four are shared by reference, so
 * changes made to them after they are set show through the getters.
 */
package obvatia.dto.ors;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOCleanCountsForPackingNote implements Serializable {

	/**
	 * Fixed at 1; any change makes forms serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Department department;
	private DistributionPoint distributionPoint;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	/**
	 * Declared after the other accessors but works the same way: it stays null until
	 * setDeliveryPoint is called.
	 */
	private DeliveryPoint deliveryPoint;

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

}
