/*
 * Mobile response to a location scan carrying the stock-room location id and its code; the id
 * reads 0 and the code null until their setters are called.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Bulk Packing Assistant answer for a stock (hive) location scan.
 */
public class BPAScanHiveLocationResponsetDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long stockRoomLocationID;
	private String locationCode;

	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
}
