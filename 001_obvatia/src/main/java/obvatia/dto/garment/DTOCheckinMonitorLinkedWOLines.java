/*
 * Links a work order line, by id, to a quantity in a serializable bean; both start at 0 until set.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOCheckinMonitorLinkedWOLines implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workOrderLineID;
	private int quantity;

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
