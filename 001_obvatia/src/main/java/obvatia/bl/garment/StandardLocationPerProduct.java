/*
 * Holds one standard location for a product: a stock room location plus a one-character flag.
 * StockRoomService.getStandardLocationPerProductStockType reads the location's id from it to look
 * up a stock type.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StandardLocationPerProduct business object.
 */
public class StandardLocationPerProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StandardLocationPerProduct() {
	}

	public StandardLocationPerProduct(long id) {
		super(id);
	}

	private StockRoomLocation stockRoomLocation;
	/**
	 * A char field defaults to the null character until set.
	 */
	private char dbFlag;

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

}
