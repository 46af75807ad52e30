/*
 * Holds one adjustment of an invoice line: the line's id, a quantity, a reason code and a start
 * and end date, stored as given with no check that the start comes before the end.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import obvatia.bl.garment.ReasonCode;

/**
 * Business object InvoiceLineAdjust.
 */
public class InvoiceLineAdjust extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	private long invoiceLineID;
	private long quantity;
	private ReasonCode reasonCode;
	private Date startDate;

	public InvoiceLineAdjust() {
	}

	/** A new adjustment of the invoice line. */
	public InvoiceLineAdjust(long invoiceLineID) {
		// Sets only the line's id, not this adjustment's own ID, which stays as the no-argument
		// PersistentObject constructor leaves it.
		this.invoiceLineID = invoiceLineID;
	}

	public long getInvoiceLineID() {
		return invoiceLineID;
	}

	public void setInvoiceLineID(long invoiceLineID) {
		this.invoiceLineID = invoiceLineID;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
