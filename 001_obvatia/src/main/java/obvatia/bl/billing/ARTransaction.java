/*
 * Holds one transaction's amounts, dates and flags, along with links to a type, customers,
 * business units, currency, invoice header, remittance batch, route, card transaction, detail
 * lines and a parent transaction of the same class. Most methods store or return a field as given.
 * makeCopy returns a copy made through the inherited clone. updateInvoiceHeader pulls the invoice
 * number and, when missing, the currency from the linked invoice header, so it has an effect only
 * after setInvoiceHeader has been called.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.List;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object ARTransaction.
 */
public class ARTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every reference null, including the boxed Double and Long fields, and every primitive
	 * at 0 or false.
	 */
	public ARTransaction() {
	}

	/**
	 * Sets only the inherited key through setID; all other fields keep their defaults.
	 */
	public ARTransaction(long id) {
		setID(id);
	}

	/**
	 * This type and writeOff further down are two independent ARTransactionType links; no accessor
	 * ties them together.
	 */
	private ARTransactionType aRTransactionType;
	private double amount;
	private double amountOpenDifference;
	private double appliedAmount;
	private Date artransactionDate;
	private CustomerLink billToCustomerLinK;
	private BusinessUnit businessUnit;
	private CreditCardTransaction creditCardTransaction;
	private Currency currency;
	/**
	 * Plain text kept apart from the debitCredit of the linked ARTransactionType; nothing here
	 * copies one into the other or checks them against each other.
	 */
	private String debitCredit;
	private double discount;
	private InvoiceHeader invoiceHeader;
	/**
	 * Points to another ARTransaction of this same class, so transactions can form a chain through
	 * this field.
	 */
	private ARTransaction parentARTransaction;
	private int paymenttype;
	private String remark;
	private RemitBatch remitBatch;
	private String remitIdentification;
	/**
	 * Separate from appliedAmount; no accessor computes either one from the other or from the
	 * detail amounts.
	 */
	private double totalAppliedAmount;
	private boolean discounted;
	private boolean invoiceInEarlyPaymentTerm;
	/**
	 * A boxed Double, so null means no balance has been set, which differs from a balance of 0.0;
	 * unboxing a null here throws NullPointerException.
	 */
	private Double aRBalance;
	/**
	 * Null until set; the list is kept and returned as the same reference, so edits made through
	 * the getter change this transaction's details.
	 */
	private List<ARTransactionDetail> allARTransactionDetails;
	private CustomerLink delToCustomerLink;
	private int exportStatus;
	private long invoiceNumber;
	private boolean isOpen_YN;
	private int origin;
	private Route route;

	public ARTransactionType getARTransactionType() {
		return aRTransactionType;
	}

	public void setARTransactionType(ARTransactionType aRTransactionType) {
		this.aRTransactionType = aRTransactionType;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountOpenDifference() {
		return amountOpenDifference;
	}

	public void setAmountOpenDifference(double amountOpenDifference) {
		this.amountOpenDifference = amountOpenDifference;
	}

	public double getAppliedAmount() {
		return appliedAmount;
	}

	public void setAppliedAmount(double appliedAmount) {
		this.appliedAmount = appliedAmount;
	}

	public Date getArtransactionDate() {
		return artransactionDate;
	}

	public void setArtransactionDate(Date artransactionDate) {
		this.artransactionDate = artransactionDate;
	}

	public CustomerLink getBillToCustomerLinK() {
		return billToCustomerLinK;
	}

	public void setBillToCustomerLinK(CustomerLink billToCustomerLinK) {
		this.billToCustomerLinK = billToCustomerLinK;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CreditCardTransaction getCreditCardTransaction() {
		return creditCardTransaction;
	}

	public void setCreditCardTransaction(CreditCardTransaction creditCardTransaction) {
		this.creditCardTransaction = creditCardTransaction;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public ARTransaction getParentARTransaction() {
		return parentARTransaction;
	}

	public void setParentARTransaction(ARTransaction parentARTransaction) {
		this.parentARTransaction = parentARTransaction;
	}

	public int getPaymenttype() {
		return paymenttype;
	}

	public void setPaymenttype(int paymenttype) {
		this.paymenttype = paymenttype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public RemitBatch getRemitBatch() {
		return remitBatch;
	}

	public void setRemitBatch(RemitBatch remitBatch) {
		this.remitBatch = remitBatch;
	}

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public double getTotalAppliedAmount() {
		return totalAppliedAmount;
	}

	public void setTotalAppliedAmount(double totalAppliedAmount) {
		this.totalAppliedAmount = totalAppliedAmount;
	}

	public boolean isDiscounted() {
		return discounted;
	}

	public void setDiscounted(boolean discounted) {
		this.discounted = discounted;
	}

	public boolean isInvoiceInEarlyPaymentTerm() {
		return invoiceInEarlyPaymentTerm;
	}

	public void setInvoiceInEarlyPaymentTerm(boolean invoiceInEarlyPaymentTerm) {
		this.invoiceInEarlyPaymentTerm = invoiceInEarlyPaymentTerm;
	}

	public Double getARBalance() {
		return aRBalance;
	}

	public void setARBalance(Double aRBalance) {
		this.aRBalance = aRBalance;
	}

	public List<ARTransactionDetail> getAllARTransactionDetails() {
		return allARTransactionDetails;
	}

	public void setAllARTransactionDetails(List<ARTransactionDetail> allARTransactionDetails) {
		this.allARTransactionDetails = allARTransactionDetails;
	}

	public CustomerLink getDelToCustomerLink() {
		return delToCustomerLink;
	}

	public void setDelToCustomerLink(CustomerLink delToCustomerLink) {
		this.delToCustomerLink = delToCustomerLink;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public boolean isIsOpen_YN() {
		return isOpen_YN;
	}

	public void setIsOpen_YN(boolean isOpen_YN) {
		this.isOpen_YN = isOpen_YN;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	private BusinessUnit processBusinessUnitID;
	/**
	 * A boxed Long, so it can be null, unlike invoiceNumber, which is a primitive and reads 0 when
	 * unset.
	 */
	private Long originalArtransaction;
	private ARTransactionType writeOff;

	public BusinessUnit getProcessBusinessUnitID() {
		return processBusinessUnitID;
	}

	public void setProcessBusinessUnitID(BusinessUnit processBusinessUnitID) {
		this.processBusinessUnitID = processBusinessUnitID;
	}

	public Long getOriginalArtransaction() {
		return originalArtransaction;
	}

	public void setOriginalArtransaction(Long originalArtransaction) {
		this.originalArtransaction = originalArtransaction;
	}

	public ARTransactionType getWriteOff() {
		return writeOff;
	}

	public void setWriteOff(ARTransactionType writeOff) {
		this.writeOff = writeOff;
	}

	/** A field-by-field copy of this object. */
	public ARTransaction makeCopy() {
		// Relies on the inherited clone returning an ARTransaction; any other type fails the cast
		// with ClassCastException.
		return (ARTransaction) clone();
	}

	/** Takes the invoice number and, when not set yet, the currency from the invoice header. */
	public void updateInvoiceHeader() {
		// With no invoice header linked, the method returns at once and changes nothing.
		if (invoiceHeader == null) {
			return;
		}
		// Always overwrites the invoice number: with 500 stored and a header holding 742, the
		// field becomes 742.
		setInvoiceNumber(invoiceHeader.getInvoiceNumber());
		// Fills in the currency only when none is set, so an existing currency is kept even if it
		// differs from the header's; if both are null, the field stays null.
		if (getCurrency() == null) {
			setCurrency(invoiceHeader.getCurrency());
		}
	}
}
