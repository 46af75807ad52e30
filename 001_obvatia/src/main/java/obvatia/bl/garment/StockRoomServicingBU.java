/*
 * Adds servicing details to a stock room: a second StockRoom reference, an owning business unit,
 * an int priority and two flags. All are plain fields with no logic or checks between them.
 */
package obvatia.bl.garment;


/**
 * A stock room as it serves a business unit: with its priority and whether purchases go there.
 */
public class StockRoomServicingBU extends StockRoom {

	private static final long serialVersionUID = 1L;

	/**
	 * Held apart from the StockRoom this class itself extends; the two are not linked here, so
	 * setStockRoom leaves the inherited fields unchanged.
	 */
	private StockRoom stockRoom;
	private obvatia.bl.plant.BusinessUnit businessUnit;
	/**
	 * No range is enforced, and a new instance starts at 0.
	 */
	private int priority;
	private boolean emblemStockroom;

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

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public obvatia.bl.plant.BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(obvatia.bl.plant.BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isEmblemStockroom() {
		return emblemStockroom;
	}

	public void setEmblemStockroom(boolean emblemStockroom) {
		this.emblemStockroom = emblemStockroom;
	}

}
