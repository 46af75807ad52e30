package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The budget of a customer's department for one period of a year: a month (PERIODTYPE_MONTH), a
 * week (PERIODTYPE_WEEK) or a period of the customer's own calendar (PERIODTYPE_PERIOD).
 */
public class BudgetPerYearCustomer extends PersistentObject {

	public static final int PERIODTYPE_PERIOD = 0;
	public static final int PERIODTYPE_MONTH = 1;
	public static final int PERIODTYPE_WEEK = 2;

	private Customer customer;
	private Department department;
	private int year;
	private int periodType;
	private int periodNumber;
	private double budget;

	public BudgetPerYearCustomer() {
	}

	public BudgetPerYearCustomer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getPeriodType() {
		return periodType;
	}

	public void setPeriodType(int periodType) {
		this.periodType = periodType;
	}

	/** The month (1-12), week (1-53) or period number within the year. */
	public int getPeriodNumber() {
		return periodNumber;
	}

	public void setPeriodNumber(int periodNumber) {
		this.periodNumber = periodNumber;
	}

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}
}
