/*
 * Serializable record of one purchase order number line with its invoice date, header id, invoice
 * number, status id, invoiced value and remaining value. The id is set only by a constructor; of
 * the other fields, only remainedValue can be read back here.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.util.Date;

/**
 * Data transfer object: contract p o number.
 */
public class DTOContractPONumber implements Serializable {

	private static final long serialVersionUID = 1L;
	/** The id of the row this line stands for. */
	private long id;
	private Date invoiceDate;
	private long invoiceHeaderID;
	private String invoiceNumber;
	private long invoiceStatusID;
	private double invoicedValue;
	private String poNumber;
	private double remainedValue;

	public DTOContractPONumber(long id) {
		this.id = id;
	}

	/**
	 * Sets the PO number at construction; with the one-argument constructor, poNumber stays null
	 * until setPoNumber is called.
	 */
	public DTOContractPONumber(long id, String poNumber) {
		this.id = id;
		this.poNumber = poNumber;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceStatusID(long invoiceStatusID) {
		this.invoiceStatusID = invoiceStatusID;
	}

	public void setInvoicedValue(double invoicedValue) {
		this.invoicedValue = invoicedValue;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public double getRemainedValue() {
		return remainedValue;
	}

	public void setRemainedValue(double remainedValue) {
		this.remainedValue = remainedValue;
	}

	public long getID() {
		return id;
	}
}
