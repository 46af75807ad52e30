/*
 * Pairs a department's ID, number and description with its occupancy in a plain Serializable bean.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A department of a customer with its occupancy, as sent to the Linen Assistant.
 */
public class LADepartmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long departmentID;
	private long number;
	private String description;
	/**
	 * A short, so occupancy ranges from -32768 to 32767. An int value must be cast by the caller
	 * before setOccupancy accepts it, and 40000 cast this way becomes -25536.
	 */
	private short occupancy;

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}
}
