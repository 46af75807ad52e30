package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockValueAvgpp business object.
 */
public class StockValueAvgpp extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** An average piece value set for the stock of a reservation per grade, with the quantity then on stock. */
	private long stockReservationPerGradeID;
	/**
	 * These fields have no setters. After either constructor they hold 0 or null unless something
	 * outside writes them.
	 */
	private long currencyID;
	private double pieceValue;
	private long quantity;
	/**
	 * This is a Timestamp here, whereas StockValueFifo keeps its transaction date as a
	 * java.sql.Date.
	 */
	private java.sql.Timestamp transactionDate;
	private long reasonCodeID;
	private String remark;

	public StockValueAvgpp() {
	}

	public StockValueAvgpp(long id) {
		super(id);
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public long getQuantity() {
		return quantity;
	}

	public java.sql.Timestamp getTransactionDate() {
		return transactionDate;
	}

	public String getRemark() {
		return remark;
	}
}
