/*
 * Holds an amount and a quantity for a cost center in one year and week, together with an optional
 * count of changes per week and a timestamp. makeCopy returns a separate object of the same type
 * through the inherited clone.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import obvatia.bl.customer.CostCenter;

/**
 * Business object CostCenterReport.
 */
public class CostCenterReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CostCenterReport() {
	}

	/** The row of the id (as the invoice line delegate loads it). */
	public CostCenterReport(long id) {
		setID(id);
	}

	private double amount;
	/**
	 * Integer wrapper, so null marks a missing count, apart from 0.
	 */
	private Integer changesPerWeek;
	private CostCenter costCenter;
	private Timestamp dummyDate;
	/**
	 * Unlike CostCenterInvoiceLine, where quantity is a double, the quantity here is an int.
	 */
	private int quantity;
	/**
	 * Year and week are stored as two ints with no range check, so week 0 or 60 is accepted as
	 * given.
	 */
	private int year;
	private int week;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Integer getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(Integer changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Timestamp getDummyDate() {
		return dummyDate;
	}

	public void setDummyDate(Timestamp dummyDate) {
		this.dummyDate = dummyDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	/** A field-by-field copy of this object. */
	public CostCenterReport makeCopy() {
		// Casts the inherited clone() result back to this type.
		return (CostCenterReport) clone();
	}
}
