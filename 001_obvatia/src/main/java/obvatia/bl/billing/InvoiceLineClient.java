package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceLineClient: the part of an invoice line that belongs to one client of the customer.
 */
public class InvoiceLineClient extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private InvoiceLine invoiceLine;
	/**
	 * The client is held by ID only.
	 */
	private long clientID;
	/**
	 * This client's share of the line; nothing here checks that the shares add up to the line's
	 * totals.
	 */
	private double quantity;
	private double amount;

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
