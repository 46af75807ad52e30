/*
 * Pairs a work order with the values used to generate its delivery note: the delivery date, the
 * parcel tracking text, and the ids of an employee and a plant department.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrder;

/**
 * Business object: work order for delivery note generation.
 */
public class WorkOrderForDeliveryNoteGeneration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	/**
	 * The employee and plant department are held as plain long ids, not objects, and read 0 until
	 * set.
	 */
	private long employeeID;
	private String parcelTracking;
	private long plantDepartmentID;
	/**
	 * The work order is kept by reference; the setter stores the given object as it is.
	 */
	private WorkOrder workOrder;

	public WorkOrderForDeliveryNoteGeneration() {
	}

	public WorkOrderForDeliveryNoteGeneration(long id) {
		super(id);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(long employeeID) {
		this.employeeID = employeeID;
	}

	public String getParcelTracking() {
		return parcelTracking;
	}

	public void setParcelTracking(String parcelTracking) {
		this.parcelTracking = parcelTracking;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

}
