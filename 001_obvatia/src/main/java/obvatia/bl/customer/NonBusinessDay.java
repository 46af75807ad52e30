/*
 * A non-business day held as a java.sql.Date, together with its customer, department, close status
 * and a one-character database flag, plus plant and stock room ids. Only the flag and the two ids
 * can be set through this class; the other fields are read-only here.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Non business day.
 */
public class NonBusinessDay extends PersistentObject {

	public NonBusinessDay() {
	}

	public NonBusinessDay(long id) {
		super(id);
	}

	/**
	 * As a char field it starts as the zero char until setDbFlag is called.
	 */
	private char dbFlag;
	private int closeStatus;
	private Customer customer;
	private Department department;
	private Date nonBusinessDay;

	public int getCloseStatus() {
		return closeStatus;
	}

	public Customer getCustomer() {
		return customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Department getDepartment() {
		return department;
	}

	public Date getNonBusinessDay() {
		return nonBusinessDay;
	}

	/** Plant of a plant's non-business day (0 otherwise). */
	private long plantID;
	/** Stock room of a stock room's non-business day (0 otherwise). */
	private long stockroomID;

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getStockroomID() {
		return stockroomID;
	}

	public void setStockroomID(long stockroomID) {
		this.stockroomID = stockroomID;
	}
}
