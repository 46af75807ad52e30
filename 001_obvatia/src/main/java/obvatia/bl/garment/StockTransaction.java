/*
 * Holds one stock movement as a bean: what moved (a reservation per grade, an optional unique item
 * and a signed quantity), where (a location id), why (a reason code and a type id) and when (a
 * date and a timestamp). It also holds an optional price and links to purchase orders, work orders
 * and packing notes. The full constructor fills the core fields, and the rest change only through
 * setters.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * A movement of stock: a quantity of a product, size and grade into (+) or out of (-) a stock
 * room location, with its reason and transaction type.
 */
public class StockTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockTransaction() {
	}

	public StockTransaction(long id) {
		super(id);
	}

	/** A transaction of the quantity of the grade's stock at the location. */
	public StockTransaction(long stockReservationPerGradeID, java.sql.Date transactionDate, long reasonCodeID, long transactionTypeID,
			boolean uniqueItemTransaction, java.sql.Timestamp transactionTimestamp, long stockRoomLocationID, long uniqueItemID, int quantity) {
		// Always builds a non-null StockReservationPerGrade from the id, whatever its value, so
		// unlike the reason code this reference is present after this constructor even for an id
		// of 0.
		this.stockReservationPerGrade = new StockReservationPerGrade(stockReservationPerGradeID);
		this.transactionDate = transactionDate;
		// Ids of zero or below give a null reason code: 0 or -1 leaves getReasonCode returning
		// null, while 7 yields a ReasonCode built with id 7.
		this.reasonCode = reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null;
		// Transaction type, location and unique item stay raw ids rather than objects, so nothing
		// is built for them here.
		this.transactionTypeID = transactionTypeID;
		this.uniqueItemTransaction = uniqueItemTransaction;
		// Date and timestamp are stored independently, and nothing checks that they describe the
		// same moment.
		this.transactionTimestamp = transactionTimestamp;
		this.stockRoomLocationID = stockRoomLocationID;
		this.uniqueItemID = uniqueItemID;
		// Kept as an int with its sign as given.
		this.quantity = quantity;
	}

	private StockReservationPerGrade stockReservationPerGrade;
	private ReasonCode reasonCode;
	private int quantity;
	private boolean uniqueItemTransaction;
	private long transactionTypeID;
	private java.sql.Date transactionDate;
	private java.sql.Timestamp transactionTimestamp;
	private long stockRoomLocationID;
	private long uniqueItemID;
	/**
	 * price and the fields after it are not set by the full constructor, so they stay 0, 0.0 or
	 * null until their setters are called.
	 */
	private double price;
	private long purchaseOrderNumber;
	private String remark;
	private long workOrderLineID;
	private long packingNoteLineID;
	private long purchaseOrderLineID;

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	/**
	 * May return null for an object made by the full constructor with a reason id at or below 0,
	 * or after setReasonCode(null).
	 */
	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isUniqueItemTransaction() {
		return uniqueItemTransaction;
	}

	public void setUniqueItemTransaction(boolean uniqueItemTransaction) {
		this.uniqueItemTransaction = uniqueItemTransaction;
	}

	public long getTransactionTypeID() {
		return transactionTypeID;
	}

	public void setTransactionTypeID(long transactionTypeID) {
		this.transactionTypeID = transactionTypeID;
	}

	public java.sql.Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(java.sql.Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public java.sql.Timestamp getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(java.sql.Timestamp transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}
}
