/*
 * Bundles a customer, a plant department and an activity as three numeric ids for a validation
 * call. Every id starts at 0 and the setters store values as given, so an activity id that is
 * never set already reads as 0.
 */
package obvatia.dto.plant;

import java.io.Serializable;

/**
 * CollectionForPlantDeptValidation data transfer object.
 */
public class CollectionForPlantDeptValidation implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The customer, plant department and activity to validate (0 for any activity). */
	private long customerID;
	private long plantDepartmentID;
	private long activityID;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public long getActivityID() {
		return activityID;
	}

	public void setActivityID(long activityID) {
		this.activityID = activityID;
	}


}
