/*
 * One open invoice of a customer, given by invoice id and invoice number, with the amount still
 * open.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * An open invoice of a customer, as sent to the Route Assistant.
 */
public class OpenInvoiceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long invoiceID;
	private long customerID;
	private String invoiceNumber;
	/**
	 * Held as a double, so amounts are binary floating point and sums of many amounts can pick up
	 * rounding error; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double openAmount;

	public long getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(long invoiceID) {
		this.invoiceID = invoiceID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public double getOpenAmount() {
		return openAmount;
	}

	public void setOpenAmount(double openAmount) {
		this.openAmount = openAmount;
	}
}
