/*
 * Serializable pair of ints named first and second, built empty with both at 0 or from both
 * values; each setter changes one alone.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * Two integers.
 */
public class DTOTwoIntegers implements Serializable {

	private static final long serialVersionUID = 1L;

	private int first;
	private int second;

	public DTOTwoIntegers() {
	}

	public DTOTwoIntegers(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}
}
