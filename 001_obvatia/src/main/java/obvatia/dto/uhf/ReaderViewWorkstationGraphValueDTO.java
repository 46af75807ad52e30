/*
 * One graph value: a long period paired with an int count, both starting at 0.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data transfer bean ReaderViewWorkstationGraphValueDTO.
 */
public class ReaderViewWorkstationGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long period;

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	/**
	 * Declared after the period accessors; source order does not change how either field is read
	 * or written.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
