/*
 * Carries a reduced form of a distribution point: its ID, number, description, delivery point and
 * the DepartmentLink of its department.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientPrivatePerson;

/**
 * Distribution point link.
 */
public class DistributionPointLink extends PersistentObject {

	/**
	 * The delivery point is kept as the full DeliveryPoint object, unlike the department.
	 */
	private DeliveryPoint deliveryPoint;
	/**
	 * Holds a DepartmentLink rather than a Department, so the department is reached through the
	 * link's ID and number.
	 */
	private DepartmentLink departmentLink;
	private String description;
	private long distributionPointNumber;
	private DistributionPoint distributionPoint;

	public DistributionPointLink() {
	}

	public DistributionPointLink(long id) {
		super(id);
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}
}
