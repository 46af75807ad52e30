package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.plant.PlantDepartment;

import obvatia.bl.PersistentObject;

public class DeliveryNoteForDeliveryNoteGeneration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private long employeeID;
	private Date deliveryDate;
	private PlantDepartment plantDepartment;

	public DeliveryNoteForDeliveryNoteGeneration() {
	}

	public DeliveryNoteForDeliveryNoteGeneration(long id) {
		super(id);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public DeliveryNoteForDeliveryNoteGeneration setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
		return this;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public DeliveryNoteForDeliveryNoteGeneration setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
		return this;
	}

	public long getEmployeeID() {
		return employeeID;
	}

	public DeliveryNoteForDeliveryNoteGeneration setEmployeeID(long employeeID) {
		this.employeeID = employeeID;
		return this;
	}

}
