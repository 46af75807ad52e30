/*
 * Serializable holder of a numeric ID, a long number and a name, built empty, from the ID, or from
 * the ID and number.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * An ID with a number and a name.
 */
public class DTONumber implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private long number;
	private String name;

	public DTONumber() {
	}

	/**
	 * The number stays 0 and the name null.
	 */
	public DTONumber(long ID) {
		this.ID = ID;
	}

	/**
	 * The name stays null until setName is called.
	 */
	public DTONumber(long ID, long number) {
		this.ID = ID;
		this.number = number;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
