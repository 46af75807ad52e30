/*
 * Keeps a work order line's back-ordered quantity and how much of it has been filled, naming the
 * line by its long id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * The quantity of a work order line waiting for stock (back order).
 */
public class BackOrderWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long workOrderLineID;
	/**
	 * quantity and quantityFilled are set independently and read 0 until set; nothing here keeps
	 * quantityFilled within quantity.
	 */
	private int quantity;
	private int quantityFilled;

	public BackOrderWOL() {
	}

	public BackOrderWOL(long id) {
		super(id);
	}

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

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}
}
