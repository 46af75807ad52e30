/*
 * Holds the head data of a transfer between two stock rooms: the source and target rooms, work and
 * purchase order ids, a reference number and a received count. All are plain fields with no logic.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockTransferHeader business object.
 */
public class StockTransferHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ids that stay 0 until set.
	 */
	private long workOrderID;
	private long purchaseOrderID;
	private long referenceNr;
	private StockRoom stockRoom;
	/**
	 * Nothing here requires the target to differ from stockRoom, or either room to be non-null.
	 */
	private StockRoom toStockRoom;
	/**
	 * Changes only through setQuantityReceived; nothing in this class adds to it.
	 */
	private int quantityReceived;

	public StockTransferHeader() {
	}

	public StockTransferHeader(long id) {
		super(id);
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	public long getPurchaseOrderID() {
		return purchaseOrderID;
	}

	public void setPurchaseOrderID(long purchaseOrderID) {
		this.purchaseOrderID = purchaseOrderID;
	}

	public long getReferenceNr() {
		return referenceNr;
	}

	public void setReferenceNr(long referenceNr) {
		this.referenceNr = referenceNr;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public StockRoom getToStockRoom() {
		return toStockRoom;
	}

	public void setToStockRoom(StockRoom toStockRoom) {
		this.toStockRoom = toStockRoom;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

}
