package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockRoomServicingBU business object.
 */
public class StockRoomServicingBU extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockRoomServicingBU() {
	}

	public StockRoomServicingBU(long id) {
		super(id);
	}

	private boolean purchaseStockroom;

	public boolean isPurchaseStockroom() {
		return purchaseStockroom;
	}

	public void setPurchaseStockroom(boolean purchaseStockroom) {
		this.purchaseStockroom = purchaseStockroom;
	}

}
