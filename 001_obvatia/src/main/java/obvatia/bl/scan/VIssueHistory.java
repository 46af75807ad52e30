/*
 * A flat record of issue history values: the department, product, size and wearer each held as
 * plain numbers and texts, not object references, plus a quantity, a prep charge, an invoice
 * header and the week and year. Each getter and setter reads or writes a single field with no
 * checks. The invoice header is the only object reference held.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;

/**
 * Business object: v issue history.
 */
public class VIssueHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Department, wearer, product and size each come as a pair of number or code and text; the two
	 * values of a pair are set separately and are not checked against each other.
	 */
	private String departmentDesc;
	private long departmentNumber;
	private InvoiceHeader invoiceHeader;
	/**
	 * A plain double with no rounding here, and not derived from quantity: both values are set
	 * independently.
	 */
	private double prepCharge;
	private String productCode;
	private String productDesc;
	private int quantity;
	private String sizeDefinitionCode;
	private String sizeDefinitionDesc;
	private String wearerName;
	private long wearerNumber;
	/**
	 * Week and year are separate ints with no range check; both stay 0 until set.
	 */
	private int week;
	private int year;

	public VIssueHistory() {
	}

	public VIssueHistory(long id) {
		super(id);
	}

	public String getDepartmentDesc() {
		return departmentDesc;
	}

	public void setDepartmentDesc(String departmentDesc) {
		this.departmentDesc = departmentDesc;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public double getPrepCharge() {
		return prepCharge;
	}

	public void setPrepCharge(double prepCharge) {
		this.prepCharge = prepCharge;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public String getSizeDefinitionDesc() {
		return sizeDefinitionDesc;
	}

	public void setSizeDefinitionDesc(String sizeDefinitionDesc) {
		this.sizeDefinitionDesc = sizeDefinitionDesc;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
