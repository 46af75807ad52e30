/*
 * Reserves a quantity of a stock reservation per grade for one work order line emblem, which it
 * names by id rather than by reference.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * WorkOrderLineEmblemReservation business object.
 */
public class WorkOrderLineEmblemReservation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds 0 until set; the setter stores any value without checking that the emblem exists.
	 */
	private long workOrderLineEmblemID;

	public WorkOrderLineEmblemReservation() {
	}

	public WorkOrderLineEmblemReservation(long id) {
		super(id);
	}

	/**
	 * An int with no sign check, so a negative quantity is stored as given.
	 */
	private int quantity;
	private StockReservationPerGrade stockReservationPerGrade;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public long getWorkOrderLineEmblemID() {
		return workOrderLineEmblemID;
	}

	public void setWorkOrderLineEmblemID(long workOrderLineEmblemID) {
		this.workOrderLineEmblemID = workOrderLineEmblemID;
	}

}
