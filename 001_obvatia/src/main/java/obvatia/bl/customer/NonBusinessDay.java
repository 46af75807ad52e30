package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Non business day.
 */
public class NonBusinessDay extends PersistentObject {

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
}
