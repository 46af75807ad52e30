/*
 * Holds a back-ordered quantity for a work order line emblem, naming the emblem by its long id
 * rather than by an object.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * BackOrderWOLE business object.
 */
public class BackOrderWOLE extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public BackOrderWOLE() {
	}

	public BackOrderWOLE(long id) {
		super(id);
	}

	private long workOrderLineEmblemID;
	/**
	 * Both fields read 0 until set, and the setters store any int or long they are given.
	 */
	private int quantity;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getWorkOrderLineEmblemID() {
		return workOrderLineEmblemID;
	}

	public void setWorkOrderLineEmblemID(long workOrderLineEmblemID) {
		this.workOrderLineEmblemID = workOrderLineEmblemID;
	}

}
