package obvatia.dto;

import java.io.Serializable;

/**
 * An ID with a code and a number.
 */
public class DTOCodeDouble implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private String code;
	/**
	 * Doubles hold integers exactly only up to 2^53, so IDs carried here are exact only within
	 * that range.
	 */
	private double number;
	private double number2;

	public DTOCodeDouble() {
	}

	/**
	 * Leaves number2 at 0. Set it separately when it is needed.
	 */
	public DTOCodeDouble(long ID, String code, double number) {
		this.ID = ID;
		this.code = code;
		this.number = number;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getNumber() {
		return number;
	}

	public void setNumber(double number) {
		this.number = number;
	}

	/** A second number (e.g. the size ID next to a wearer inventory's ID). */
	public double getNumber2() {
		return number2;
	}

	public void setNumber2(double number2) {
		this.number2 = number2;
	}
}
