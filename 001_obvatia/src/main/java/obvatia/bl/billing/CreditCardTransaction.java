/*
 * Records one card charge: its amount, the linked customer, bill-to link, business unit, invoice
 * header and AR transaction, and the status, profile and response values kept for it. The class is
 * a plain PersistentObject holder whose getters and setters never validate or derive values, so
 * whatever fills it keeps the fields consistent.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object CreditCardTransaction.
 */
public class CreditCardTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CreditCardTransaction() {
	}

	/**
	 * Sets only the ID; every reference starts null and every number starts at 0.
	 */
	public CreditCardTransaction(long id) {
		setID(id);
	}

	/**
	 * Double wrapper, so an amount can be null, unlike the double amount of CashApplication;
	 * unboxing a null throws NullPointerException.
	 */
	private Double amount;
	/**
	 * The field name keeps its lowercase t, so the accessors are getArtransaction and
	 * setArtransaction.
	 */
	private ARTransaction artransaction;
	private CustomerLink billToCustomerLink;
	private BusinessUnit businessUnit;
	private Customer customer;
	private InvoiceHeader invoiceHeader;
	/**
	 * An int code with no meaning given in this class.
	 */
	private int origin;
	/**
	 * The profile status is kept as a String, while approvalStatus and status below are ints.
	 */
	private String profileProcStatus;
	private int approvalStatus;
	private String cardBrand;
	/**
	 * A java.sql.Date, so it carries no time of day, while lastExportTimestamp and respDateTime
	 * are Timestamps.
	 */
	private Date creationDate;
	private Timestamp lastExportTimestamp;
	/**
	 * A primitive long, so 0 is the default and cannot be told apart from a real ID of 0.
	 */
	private long merchantID;
	private String procStatusMessage;
	private String profileProcStatusMsg;
	/**
	 * Kept separate from approvalStatus; setting one never changes the other.
	 */
	private int status;

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public ARTransaction getArtransaction() {
		return artransaction;
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public CustomerLink getBillToCustomerLink() {
		return billToCustomerLink;
	}

	public void setBillToCustomerLink(CustomerLink billToCustomerLink) {
		this.billToCustomerLink = billToCustomerLink;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getProfileProcStatus() {
		return profileProcStatus;
	}

	public void setProfileProcStatus(String profileProcStatus) {
		this.profileProcStatus = profileProcStatus;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Timestamp getLastExportTimestamp() {
		return lastExportTimestamp;
	}

	public void setLastExportTimestamp(Timestamp lastExportTimestamp) {
		this.lastExportTimestamp = lastExportTimestamp;
	}

	public long getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(long merchantID) {
		this.merchantID = merchantID;
	}

	public String getProcStatusMessage() {
		return procStatusMessage;
	}

	public void setProcStatusMessage(String procStatusMessage) {
		this.procStatusMessage = procStatusMessage;
	}

	public String getProfileProcStatusMsg() {
		return profileProcStatusMsg;
	}

	public void setProfileProcStatusMsg(String profileProcStatusMsg) {
		this.profileProcStatusMsg = profileProcStatusMsg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Declared after the first group of accessors but it is an ordinary field, the same as the
	 * ones above.
	 */
	private String profileNumber;
	/**
	 * An int that starts at 0; no code here changes it other than its setter.
	 */
	private int retryTrace;

	public String getProfileNumber() {
		return profileNumber;
	}

	public void setProfileNumber(String profileNumber) {
		this.profileNumber = profileNumber;
	}

	public int getRetryTrace() {
		return retryTrace;
	}

	public void setRetryTrace(int retryTrace) {
		this.retryTrace = retryTrace;
	}

	/**
	 * These four response fields are Strings and a Timestamp that are null until set.
	 */
	private String authorizationCode;
	private String respCodeMessage;
	private Timestamp respDateTime;
	private String txRefNum;

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getRespCodeMessage() {
		return respCodeMessage;
	}

	public void setRespCodeMessage(String respCodeMessage) {
		this.respCodeMessage = respCodeMessage;
	}

	public Timestamp getRespDateTime() {
		return respDateTime;
	}

	public void setRespDateTime(Timestamp respDateTime) {
		this.respDateTime = respDateTime;
	}

	public String getTxRefNum() {
		return txRefNum;
	}

	public void setTxRefNum(String txRefNum) {
		this.txRefNum = txRefNum;
	}
}
