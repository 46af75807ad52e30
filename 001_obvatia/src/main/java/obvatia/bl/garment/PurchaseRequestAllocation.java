/*
 * Records how much of one PurchaseRequest is allocated to one StockReservationPerGrade, as a long
 * quantity between the two references.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PurchaseRequestAllocation business object.
 */
public class PurchaseRequestAllocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PurchaseRequestAllocation() {
	}

	public PurchaseRequestAllocation(long id) {
		super(id);
	}

	private PurchaseRequest purchaseRequest;
	/**
	 * A long with no bound check, so zero or negative allocations are kept as given; starts at 0.
	 */
	private long qtyAllocated;
	private StockReservationPerGrade stockReservationPerGrade;

	public PurchaseRequest getPurchaseRequest() {
		return purchaseRequest;
	}

	public void setPurchaseRequest(PurchaseRequest purchaseRequest) {
		this.purchaseRequest = purchaseRequest;
	}

	public long getQtyAllocated() {
		return qtyAllocated;
	}

	public void setQtyAllocated(long qtyAllocated) {
		this.qtyAllocated = qtyAllocated;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

}
