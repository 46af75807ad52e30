/*
 * Holds a customer's billing settings: where and how invoices and statements are sent, payment
 * terms, finance charge days, a contact person and another customer that may pay instead. Customer
 * reaches it through its customerBillingInfo field. It holds stored values only, with no logic of
 * its own, and each setter stores its argument without checks.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.FormLayout;

/**
 * Customer billing info.
 */
public class CustomerBillingInfo extends PersistentObject {

	private ContactPerson contactPerson;
	private String extraname1;
	private String extraname2;
	private int financeChargeDays;
	private int financeChargePutOn;
	private boolean fullPaymentOnDelivery;
	/**
	 * Separate from Customer's own invoiceAddress field. Customer.getInvoiceAddress does not read
	 * this one, so the two can differ.
	 */
	private Address invoiceAddress;
	/**
	 * Another Customer record, paired with the int code in payByCustomerType, which is set
	 * independently.
	 */
	private Customer payByCustomer;
	private PaymentTerms paymentTerms;
	/**
	 * An int code stored apart from the sendDirectInvoiceByEmail and sendDirectInvoiceByFax flags;
	 * none of the three is derived from another.
	 */
	private int sendInvoiceBy;
	/**
	 * sendStatement is an int code, while sendStatementByEMail and sendStatementByFax are separate
	 * boolean flags read on their own.
	 */
	private int sendStatement;
	/**
	 * A java.util.Date that the setter stores by reference, so later changes to the passed Date
	 * show here.
	 */
	private Date statementHandlingStartDate;
	private FormLayout statementLayout;
	private boolean attachInvoiceCopies;
	private boolean consolidatedInvoice;
	/**
	 * A double returned as stored; no range check bounds it.
	 */
	private double creditSqueezePerc;
	private int generatePayment;
	private boolean mergePDF;
	private int payByCustomerType;
	private String profileNumber;
	private boolean sendDirectInvoiceByEmail;
	private boolean sendDirectInvoiceByFax;
	private boolean sendStatementByEMail;
	private boolean sendStatementByFax;
	private int statementCopies;

	public CustomerBillingInfo(long id) {
		super(id);
	}

	public CustomerBillingInfo() {
	}

	public boolean isAttachInvoiceCopies() {
		return attachInvoiceCopies;
	}

	public boolean isConsolidatedInvoice() {
		return consolidatedInvoice;
	}

	public void setConsolidatedInvoice(boolean consolidatedInvoice) {
		this.consolidatedInvoice = consolidatedInvoice;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public double getCreditSqueezePerc() {
		return creditSqueezePerc;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public void setFinanceChargePutOn(int financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public void setFullPaymentOnDelivery(boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}

	public int getGeneratePayment() {
		return generatePayment;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public boolean isMergePDF() {
		return mergePDF;
	}

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public int getPayByCustomerType() {
		return payByCustomerType;
	}

	public void setPayByCustomerType(int payByCustomerType) {
		this.payByCustomerType = payByCustomerType;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public String getProfileNumber() {
		return profileNumber;
	}

	public boolean isSendDirectInvoiceByEmail() {
		return sendDirectInvoiceByEmail;
	}

	public boolean isSendDirectInvoiceByFax() {
		return sendDirectInvoiceByFax;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public int getSendStatement() {
		return sendStatement;
	}

	public void setSendStatement(int sendStatement) {
		this.sendStatement = sendStatement;
	}

	public boolean isSendStatementByEMail() {
		return sendStatementByEMail;
	}

	public boolean isSendStatementByFax() {
		return sendStatementByFax;
	}

	public int getStatementCopies() {
		return statementCopies;
	}

	public void setStatementHandlingStartDate(Date statementHandlingStartDate) {
		this.statementHandlingStartDate = statementHandlingStartDate;
	}

	public void setStatementLayout(FormLayout statementLayout) {
		this.statementLayout = statementLayout;
	}
}
