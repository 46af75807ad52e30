/*
 * Serializable holder of a numeric ID and two doubles, built empty or from the ID alone.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * An ID with two numbers.
 */
public class DTODouble implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private double number;
	private double number2;

	public DTODouble() {
	}

	/**
	 * Both numbers stay 0.0 until their setters are called.
	 */
	public DTODouble(long ID) {
		this.ID = ID;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public double getNumber() {
		return number;
	}

	public void setNumber(double number) {
		this.number = number;
	}

	public double getNumber2() {
		return number2;
	}

	public void setNumber2(double number2) {
		this.number2 = number2;
	}
}
