/*
 * Describes one stock transaction in a serializable bean: its id, its date, its quantity and the
 * purchase order number it belongs to.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOStockTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private long stockTransactionID;
	/**
	 * A fully qualified java.sql.Date, meant for a day with no time of day; it starts null.
	 */
	private java.sql.Date transactionDate;
	/**
	 * A signed int. Nothing here keeps it positive, so its sign is whatever the caller sets.
	 */
	private int quantity;
	private long purchaseOrderNumber;

	public long getStockTransactionID() {
		return stockTransactionID;
	}

	public void setStockTransactionID(long stockTransactionID) {
		this.stockTransactionID = stockTransactionID;
	}

	public java.sql.Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(java.sql.Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

}
