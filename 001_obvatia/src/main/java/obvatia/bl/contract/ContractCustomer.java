package obvatia.bl.contract;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;

/**
 * Contract customer.
 */
public class ContractCustomer extends PersistentObject {

	private java.sql.Date endDateCustomerContract;
	private String code;
	private Contract contract;
	private long contractID;
	private Customer customer;
	private long customerID;
	private Timestamp endDate;
	private String purchaseOrder;
	private Timestamp startDate;
	private java.sql.Date startDateCustomerContract;

	public ContractCustomer() {
	}

	public ContractCustomer(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public Contract getContract() {
		return contract;
	}

	public long getContractID() {
		return contractID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public long getCustomerID() {
		return customerID;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public java.sql.Date getEndDateCustomerContract() {
		return endDateCustomerContract;
	}

	public void setEndDateCustomerContract(java.sql.Date endDateCustomerContract) {
		this.endDateCustomerContract = endDateCustomerContract;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public java.sql.Date getStartDateCustomerContract() {
		return startDateCustomerContract;
	}
}
