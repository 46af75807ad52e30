/*
 * Records how many pieces were filled for one work order line in a single preparation, holding the
 * line by reference; the count is 0 until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * WorkOrderLinePreparation business object.
 */
public class WorkOrderLinePreparation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WorkOrderLinePreparation() {
	}

	public WorkOrderLinePreparation(long id) {
		super(id);
	}

	private WorkOrderLine workOrderLine;

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	private int qtyFilled;

	public int getQtyFilled() {
		return qtyFilled;
	}

	public void setQtyFilled(int qtyFilled) {
		this.qtyFilled = qtyFilled;
	}

}
