/*
 * Records one activity entry of an invoice line: the amount and whole-number quantity billed, the
 * cost center and processing business unit, and the week and year, with a reference back to its
 * InvoiceLine.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object InvoiceLineActivity.
 */
public class InvoiceLineActivity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	/**
	 * An int, while InvoiceLine.billedQty is a double, so copying a line's quantity here needs a
	 * cast that drops the fraction: 2.5 becomes 2.
	 */
	private int billedQty;
	private CostCenter costCenter;
	private BusinessUnit processingBusinessUnit;
	private InvoiceLine invoiceLine;
	/**
	 * Week and year are plain ints with no range check and stay 0 until set.
	 */
	private int week;
	private int year;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(int billedQty) {
		this.billedQty = billedQty;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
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
