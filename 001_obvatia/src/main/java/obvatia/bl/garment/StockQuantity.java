/*
 * Holds one counted stock quantity at a stock room location: a non-unique quantity, a stock
 * difference, a counted quantity with its count time, and a link to the StockReservationPerGrade
 * the stock belongs to.
 */
package obvatia.bl.garment;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * StockQuantity business object.
 */
public class StockQuantity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockQuantity() {
	}

	public StockQuantity(long id) {
		super(id);
	}

	/**
	 * This is a long, while qtyCounted further down is an int.
	 */
	private long qtyNonUnique;
	private long stockDifference;
	private StockRoomLocation stockRoomLocation;
	/**
	 * This is a Timestamp, so it carries a time of day, not just a date.
	 */
	private Timestamp dateCounted;
	private int qtyCounted;
	private StockReservationPerGrade stockReservationPerGrade;

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	/**
	 * The long field is autoboxed on return, so the result is never null.
	 */
	public Long getStockDifference() {
		return stockDifference;
	}

	public void setStockDifference(long stockDifference) {
		this.stockDifference = stockDifference;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public Timestamp getDateCounted() {
		return dateCounted;
	}

	public void setDateCounted(Timestamp dateCounted) {
		this.dateCounted = dateCounted;
	}

	public int getQtyCounted() {
		return qtyCounted;
	}

	public void setQtyCounted(int qtyCounted) {
		this.qtyCounted = qtyCounted;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

}
