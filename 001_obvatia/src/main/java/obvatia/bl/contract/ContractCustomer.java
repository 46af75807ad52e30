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

	private String code;
	private Contract contract;
	/**
	 * Fallback id, used only when no Contract object is attached; see getContractID.
	 */
	private long contractID;
	private Customer customer;
	private long customerID;
	private Timestamp endDate;
	private String purchaseOrder;
	private Timestamp startDate;
	/** Kept in its own table (CONTRACTCUSTOMERGAINLOSS), not in the contract customer's row. */
	private transient ContractCustomerGainLoss contractCustomerGainLoss;

	public ContractCustomerGainLoss getContractCustomerGainLoss() {
		return contractCustomerGainLoss;
	}

	public void setContractCustomerGainLoss(ContractCustomerGainLoss contractCustomerGainLoss) {
		this.contractCustomerGainLoss = contractCustomerGainLoss;
	}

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

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	/** The id of {@link #getContract()} (kept in the same column). */
	public long getContractID() {
		// The attached object's id wins over the stored field. For example, contract id 42 with
		// contractID 7 returns 42.
		return contract != null ? contract.getID() : contractID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/** The id of {@link #getCustomer()} (kept in the same column). */
	public long getCustomerID() {
		// Same rule as getContractID: the stored customerID is used only while customer is null.
		return customer != null ? customer.getID() : customerID;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	/** The end of the customer's participation in the contract: {@link #getEndDate()} as a date. */
	public java.sql.Date getEndDateCustomerContract() {
		// Builds a new java.sql.Date from the same milliseconds on each call, so changing the
		// result leaves this object alone. A null end date gives null.
		return endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public void setEndDateCustomerContract(java.sql.Date endDateCustomerContract) {
		// Null clears the end date; otherwise the timestamp takes the date's milliseconds.
		this.endDate = endDateCustomerContract == null ? null : new Timestamp(endDateCustomerContract.getTime());
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	/** The start of the customer's participation in the contract: {@link #getStartDate()} as a date. */
	public java.sql.Date getStartDateCustomerContract() {
		return startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public void setStartDateCustomerContract(java.sql.Date startDateCustomerContract) {
		this.startDate = startDateCustomerContract == null ? null : new Timestamp(startDateCustomerContract.getTime());
	}
}
