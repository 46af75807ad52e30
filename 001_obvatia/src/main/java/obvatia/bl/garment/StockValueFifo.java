/*
 * Holds a piece value for a reservation per grade, with its quantity, current stock count, date,
 * origin and transaction type, plus an order number and a remark. Each is a plain field set
 * through its own setter, with no logic between them.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * StockValueFifo business object.
 */
public class StockValueFifo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockValueFifo() {
	}

	public StockValueFifo(long id) {
		super(id);
	}

	/**
	 * Kept as text here, while StockTransaction holds its purchase order number as a long, so
	 * copying between the two needs a conversion.
	 */
	private String purchaseOrderNumber;
	/**
	 * qtyActualStock and quantity are separate longs, and no code here ties one to the other.
	 */
	private long qtyActualStock;
	private long quantity;
	private StockReservationPerGrade stockReservationPerGrade;
	private Date transactionDate;
	/**
	 * origin and transactionType are bare int codes with no constants or range checks in this
	 * class.
	 */
	private int origin;
	private double pieceValue;
	private String remark;
	private int transactionType;

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public long getQtyActualStock() {
		return qtyActualStock;
	}

	public void setQtyActualStock(long qtyActualStock) {
		this.qtyActualStock = qtyActualStock;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

}
