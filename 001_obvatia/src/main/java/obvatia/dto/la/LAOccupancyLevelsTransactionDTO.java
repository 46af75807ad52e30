/*
 * Records one occupancy value for a department of a customer on a given date. The occupancy uses
 * the same short type as LADepartmentDTO, so values pass between the two without conversion.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * An occupancy level entered on the Linen Assistant.
 */
public class LAOccupancyLevelsTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long departmentID;
	private short occupancy;
	/**
	 * The date is a long, not a date object, and reads 0 until it is set.
	 */
	private long date;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
