package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Budget2 business object.
 */
public class Budget2 extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** A garment budget amount of a customer's budget unit (and department) for a year, or a month of it (0 the whole year). */
	private long customerID;
	/**
	 * Refers to CustomerBudgetUnit by ID. customerID is stored here and on the unit, and nothing
	 * in this class keeps the two equal.
	 */
	private long budgetUnitID;
	private long departmentID;
	private int year;
	private int month;
	/**
	 * A double, so sums of many amounts can pick up rounding error. Compare totals with a
	 * tolerance, not with ==.
	 */
	private double amount;

	public Budget2() {
	}

	public Budget2(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getBudgetUnitID() {
		return budgetUnitID;
	}

	public void setBudgetUnitID(long budgetUnitID) {
		this.budgetUnitID = budgetUnitID;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
