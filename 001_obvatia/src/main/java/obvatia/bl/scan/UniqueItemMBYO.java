/*
 * Plain bean over PersistentObject: a charge-after date, customer and system user ids, an invoice
 * line, a reason code, a protection flag and a timestamp, each read and written through a getter
 * and setter with no checks or derived values.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.ReasonCode;

/**
 * Business object: unique item mbyo.
 */
public class UniqueItemMBYO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date chargeAfterDate;
	/**
	 * customerID and systemUserID are bare long ids, not object references; both stay 0 until set.
	 */
	private long customerID;
	private InvoiceLineProduct invoiceLine;
	private ReasonCode reasonCode;
	/**
	 * Read through isMBYOProtection and written through setMBYOProtection; false until set.
	 */
	private boolean mBYOProtection;
	private long systemUserID;
	/**
	 * A java.sql.Timestamp, while chargeAfterDate is a java.sql.Date.
	 */
	private Timestamp timestamp;

	public UniqueItemMBYO() {
	}

	public UniqueItemMBYO(long id) {
		super(id);
	}

	public Date getChargeAfterDate() {
		return chargeAfterDate;
	}

	public void setChargeAfterDate(Date chargeAfterDate) {
		this.chargeAfterDate = chargeAfterDate;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public InvoiceLineProduct getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public boolean isMBYOProtection() {
		return mBYOProtection;
	}

	public void setMBYOProtection(boolean mBYOProtection) {
		this.mBYOProtection = mBYOProtection;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

}
