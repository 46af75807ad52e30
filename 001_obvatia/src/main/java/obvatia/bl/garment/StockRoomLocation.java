/*
 * Holds one place in a stock room, addressed by area, row and location codes. It also carries a
 * volume, a count of items stocked, and a string unique id separate from the numeric key.
 * StockRoomService builds id-only instances of it for garments put into stock.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockRoomLocation business object.
 */
public class StockRoomLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockRoomLocation() {
	}

	public StockRoomLocation(long id) {
		super(id);
	}

	private String areaCode;
	private String locationCode;
	/**
	 * This is a long count held on the location itself. Nothing here ties it to the StockQuantity
	 * rows that point at this location.
	 */
	private long noOfItemsStocked;
	private String rowCode;
	private StockRoom stockRoom;
	private long volume;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public long getNoOfItemsStocked() {
		return noOfItemsStocked;
	}

	public void setNoOfItemsStocked(long noOfItemsStocked) {
		this.noOfItemsStocked = noOfItemsStocked;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	/**
	 * This is a String, distinct from the numeric key inherited from PersistentObject.
	 */
	private String uniqueID;

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

}
