/*
 * Bundles the wearer employment, the wearer inventory and the work order line with its preparation
 * and reservation for an issue, so they travel as one serializable object. Each field is null
 * until set, and each getter returns the stored object itself, not a copy.
 */
package obvatia.bl.wof;

import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.bl.garment.WorkOrderLineReservation;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class InfoDataForIssueDTO implements Serializable {

	/**
	 * The version is fixed so that serialized copies stay readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;
	private WorkOrderLinePreparation workOrderLinePreparation;
	private WorkOrderLineReservation workOrderLineReservation;
	private WorkOrderLine workOrderLine;

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public WorkOrderLinePreparation getWorkOrderLinePreparation() {
		return workOrderLinePreparation;
	}

	public void setWorkOrderLinePreparation(WorkOrderLinePreparation workOrderLinePreparation) {
		this.workOrderLinePreparation = workOrderLinePreparation;
	}

	public WorkOrderLineReservation getWorkOrderLineReservation() {
		return workOrderLineReservation;
	}

	public void setWorkOrderLineReservation(WorkOrderLineReservation workOrderLineReservation) {
		this.workOrderLineReservation = workOrderLineReservation;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

}
