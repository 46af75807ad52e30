/*
 * Persistent record of a one-off charge to a customer: amount, price, quantity and discount, the
 * customer and cost center, business units, reason code, tax and turnover groups, who created it
 * and when, and the invoice header it is tied to. Every member is a plain stored value with a
 * getter and setter. Nothing here computes the amount from price, quantity or discount, checks any
 * value, or changes the status.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * Business object MiscellaneousCharge.
 */
public class MiscellaneousCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public MiscellaneousCharge() {
	}

	public MiscellaneousCharge(long id) {
		setID(id);
	}

	/**
	 * Amount, price, discount and quantity are stored independently, so any relation between them
	 * is kept by the code that fills them.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	/**
	 * Status is a plain int whose values are not defined in this class; it is 0 until set.
	 */
	private int chargeStatus;
	private CostCenter costCenter;
	/**
	 * The day is kept as java.sql.Date and the moment as java.sql.Timestamp, and nothing keeps the
	 * two in step. Both getters return the stored mutable object itself, so a caller that changes
	 * it changes this charge.
	 */
	private Date creationDate;
	private Timestamp creationTimestamp;
	private Customer customer;
	private String customerReference;
	private double discount;
	/**
	 * Null until set; this class never ties the charge to an invoice header by itself.
	 */
	private InvoiceHeader invoiceHeader;
	private double price;
	private int quantity;
	private ReasonCode reasonCode;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getChargeStatus() {
		return chargeStatus;
	}

	public void setChargeStatus(int chargeStatus) {
		this.chargeStatus = chargeStatus;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCustomerReference() {
		return customerReference;
	}

	public void setCustomerReference(String customerReference) {
		this.customerReference = customerReference;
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	/**
	 * The creating user and the invoicing business unit are held apart from the creation fields
	 * and from businessUnit, each set through its own setter.
	 */
	private SysUserProfile creationSysUser;
	private BusinessUnit invoiceBU;
	private String description;

	public SysUserProfile getCreationSysUser() {
		return creationSysUser;
	}

	public void setCreationSysUser(SysUserProfile creationSysUser) {
		this.creationSysUser = creationSysUser;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
