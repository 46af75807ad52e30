/*
 * Serializable record of one invoice that used a contract purchase order: customer id, name and
 * number, invoice date, number and status id, the value, and the audit user and timestamp. The id
 * comes only through the constructor and is read through getID, and every other field has only a
 * setter.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Data transfer object: contract purchase order usage.
 */
public class DTOContractPurchaseOrderUsage implements Serializable {

	private static final long serialVersionUID = 1L;
	/** The id of the row this line stands for. */
	private long id;
	private long customerId;
	private String customerName;
	private long customerNumber;
	private Date invoiceDate;
	/**
	 * invoiceNumber is a long in this class, so an unset number reads 0.
	 */
	private long invoiceNumber;
	private long invoiceStatusId;
	private long systemUserID;
	private Timestamp timestamp;
	/**
	 * value is a double and reads 0.0 until set.
	 */
	private double value;

	public DTOContractPurchaseOrderUsage(long id) {
		this.id = id;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceStatusId(long invoiceStatusId) {
		this.invoiceStatusId = invoiceStatusId;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public long getID() {
		return id;
	}
}
