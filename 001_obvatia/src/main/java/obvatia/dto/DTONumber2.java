/*
 * Serializable holder of a numeric ID, two long numbers and a name, built empty or with all four
 * values at once.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * An ID with two numbers and a name.
 */
public class DTONumber2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private long number;
	/**
	 * A second long kept beside number; the class attaches no meaning to either, so callers decide
	 * what each holds.
	 */
	private long number2;
	private String name;

	public DTONumber2() {
	}

	/**
	 * Arguments go to the fields in declaration order: ID, number, number2, name.
	 */
	public DTONumber2(long ID, long number, long number2, String name) {
		this.ID = ID;
		this.number = number;
		this.number2 = number2;
		this.name = name;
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

	public long getNumber2() {
		return number2;
	}

	public void setNumber2(long number2) {
		this.number2 = number2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
