/*
 * Reserves a quantity of a stock reservation per grade for one work order line, which it names by
 * id. It also carries a sequence number and a stock type code.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * WorkOrderLineReservation business object.
 */
public class WorkOrderLineReservation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WorkOrderLineReservation() {
	}

	public WorkOrderLineReservation(long id) {
		super(id);
	}

	/**
	 * A long here, while the emblem reservation holds an int, so copying a quantity from this
	 * class into that one needs a narrowing cast.
	 */
	private long quantity;
	private long sequenceNumber;
	private StockReservationPerGrade stockReservationPerGrade;
	/**
	 * An int code stored as given, with no range check.
	 */
	private int stocktype;
	private long workOrderLineID;

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getStocktype() {
		return stocktype;
	}

	public void setStocktype(int stocktype) {
		this.stocktype = stocktype;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

}
