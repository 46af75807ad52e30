/*
 * Serializable record of one customer on a contract purchase order: default invoice business unit
 * id, customer name and number, product code and description, a start and end date, the invoiced
 * amount, and the audit user and timestamp. The id is fixed by the single constructor and read
 * through getID, and every other field has only a setter.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Data transfer object: contract purchase order customer.
 */
public class DTOContractPurchaseOrderCustomer implements Serializable {

	private static final long serialVersionUID = 1L;
	/** The id of the row this line stands for. */
	private long id;
	private long customerDefaultInvoiceBusinessunitID;
	private String customerName;
	private long customerNumber;
	/**
	 * startDate and endDate are stored as given with no ordering check and stay null if never set.
	 */
	private Date endDate;
	/**
	 * invoicedAmount is a double and defaults to 0.0.
	 */
	private double invoicedAmount;
	private String productCode;
	private String productDesc;
	private Date startDate;
	private long systemUserID;
	private Timestamp timestamp;

	public DTOContractPurchaseOrderCustomer(long id) {
		this.id = id;
	}

	public void setCustomerDefaultInvoiceBusinessunitID(long customerDefaultInvoiceBusinessunitID) {
		this.customerDefaultInvoiceBusinessunitID = customerDefaultInvoiceBusinessunitID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public long getID() {
		return id;
	}
}
