/*
 * Carries the values of one invoice for a payment export. These are the amount to pay and its
 * number of decimals, the bill-to customer's name, number and city, three bank account strings, a
 * bank institution ID, two eleven-proof flags, a day sequence number, currency and originator. It
 * is Serializable and holds only fields with plain accessors, so any formatting or checking
 * happens in the code that fills or reads it.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Data transfer object: DTOExportClieop03.
 */
public class DTOExportClieop03 implements Serializable {

	/**
	 * The fixed ID keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept next to payThisAmount as a separate int; this class does no rounding.
	 */
	private int invoiceAmountDecimals;
	private boolean clientInvoice;
	/**
	 * The three account fields (bankAccount, customerBillingInfoBankAccount, laundryBankAccount)
	 * are independent Strings and are null until set.
	 */
	private String bankAccount;
	private String billToCustomerName;
	/**
	 * Primitive long, so an unset number reads as 0.
	 */
	private long billToCustomerNumber;
	private String currencyCode;
	private String customerBillingInfoBankAccount;
	/**
	 * Primitive long with default 0, so an unset ID cannot be told apart from ID 0.
	 */
	private long customerBillingInfoBankInstitutionID;
	private String customerCity;
	/**
	 * Starts at 0 and is only changed through its setter.
	 */
	private int daySequenceNo;
	/**
	 * Both eleven-proof flags default to false and are set independently.
	 */
	private boolean elevenProofBankInstitution;
	private boolean elevenProofCustomerBillInfo;
	private String invoiceBUCode;
	/**
	 * The header ID and the invoice number are two separate longs that both default to 0.
	 */
	private long invoiceHeaderID;
	private long invoiceNumber;
	private String laundryBankAccount;
	private String originator;
	/**
	 * A double, so it carries binary floating-point rounding until it is formatted with
	 * invoiceAmountDecimals.
	 */
	private double payThisAmount;

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public boolean isClientInvoice() {
		return clientInvoice;
	}

	public void setClientInvoice(boolean clientInvoice) {
		this.clientInvoice = clientInvoice;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBillToCustomerName() {
		return billToCustomerName;
	}

	public void setBillToCustomerName(String billToCustomerName) {
		this.billToCustomerName = billToCustomerName;
	}

	public long getBillToCustomerNumber() {
		return billToCustomerNumber;
	}

	public void setBillToCustomerNumber(long billToCustomerNumber) {
		this.billToCustomerNumber = billToCustomerNumber;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCustomerBillingInfoBankAccount() {
		return customerBillingInfoBankAccount;
	}

	public void setCustomerBillingInfoBankAccount(String customerBillingInfoBankAccount) {
		this.customerBillingInfoBankAccount = customerBillingInfoBankAccount;
	}

	public long getCustomerBillingInfoBankInstitutionID() {
		return customerBillingInfoBankInstitutionID;
	}

	public void setCustomerBillingInfoBankInstitutionID(long customerBillingInfoBankInstitutionID) {
		this.customerBillingInfoBankInstitutionID = customerBillingInfoBankInstitutionID;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public int getDaySequenceNo() {
		return daySequenceNo;
	}

	public void setDaySequenceNo(int daySequenceNo) {
		this.daySequenceNo = daySequenceNo;
	}

	public boolean isElevenProofBankInstitution() {
		return elevenProofBankInstitution;
	}

	public void setElevenProofBankInstitution(boolean elevenProofBankInstitution) {
		this.elevenProofBankInstitution = elevenProofBankInstitution;
	}

	public boolean isElevenProofCustomerBillInfo() {
		return elevenProofCustomerBillInfo;
	}

	public void setElevenProofCustomerBillInfo(boolean elevenProofCustomerBillInfo) {
		this.elevenProofCustomerBillInfo = elevenProofCustomerBillInfo;
	}

	public String getInvoiceBUCode() {
		return invoiceBUCode;
	}

	public void setInvoiceBUCode(String invoiceBUCode) {
		this.invoiceBUCode = invoiceBUCode;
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

	public String getLaundryBankAccount() {
		return laundryBankAccount;
	}

	public void setLaundryBankAccount(String laundryBankAccount) {
		this.laundryBankAccount = laundryBankAccount;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}
}
