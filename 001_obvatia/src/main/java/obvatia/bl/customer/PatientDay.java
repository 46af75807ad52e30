package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Patient day.
 */
public class PatientDay extends PersistentObject {

	/**
	 * The customer is held by id and the department as an object.
	 */
	private long customerID;
	private Department department;
	/**
	 * The year goes with either week or month. For example, week 5 with month 0 is a weekly count
	 * for that year.
	 */
	private int year;
	/** Month of a monthly count (0 for a weekly one). */
	private int month;
	/** Week of a weekly count (0 for a monthly one). */
	private int week;
	/**
	 * Raw and adjusted counts are stored apart. Neither is computed from the other here.
	 */
	private int patientDays;
	private int adjustedPatientDays;
	/** Whether the count is used for the budget (its department is not kept out of it). */
	private boolean budgetRelevant = true;

	/**
	 * budgetRelevant starts true, so a count made by either constructor counts toward the budget
	 * until it is set to false.
	 */
	public PatientDay() {
	}

	public PatientDay(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getPatientDays() {
		return patientDays;
	}

	public void setPatientDays(int patientDays) {
		this.patientDays = patientDays;
	}

	public int getAdjustedPatientDays() {
		return adjustedPatientDays;
	}

	public void setAdjustedPatientDays(int adjustedPatientDays) {
		this.adjustedPatientDays = adjustedPatientDays;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

}
