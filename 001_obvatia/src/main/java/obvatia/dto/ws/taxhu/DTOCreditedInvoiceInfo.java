/*
 * Invoice reference used as the creditedInvoiceInfo of DTOManageInvoiceRequest: header ID, invoice
 * number, invoice date, finalization timestamp and an int credited value.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Data transfer object: DTOCreditedInvoiceInfo.
 */
public class DTOCreditedInvoiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean; the meaning of its values is not set in this class.
	 */
	private int credited;
	/**
	 * A java.sql.Timestamp keeps time of day to nanoseconds, while invoiceDate is a day-only
	 * java.sql.Date; both are mutable and held by reference, so changing a returned object changes
	 * this bean.
	 */
	private Timestamp finalizationDate;
	private Date invoiceDate;
	private long invoiceHeaderID;
	private long invoiceNumber;

	public int getCredited() {
		return credited;
	}

	public void setCredited(int credited) {
		this.credited = credited;
	}

	public Timestamp getFinalizationDate() {
		return finalizationDate;
	}

	public void setFinalizationDate(Timestamp finalizationDate) {
		this.finalizationDate = finalizationDate;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
}
