/*
 * Gives one day's opening window and break window as four strings, plus a day number.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Opening hours of a delivery point for one day, as sent to the Route Assistant.
 */
public class BusinessHoursDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A byte field, so the setter accepts any value from -128 to 127 as given.
	 */
	private byte dayNumber;
	/**
	 * Times are kept as text exactly as set, with no parsing, so their format is whatever the
	 * producer writes; each reads null until set.
	 */
	private String startTime;
	private String endTime;
	private String breakStart;
	private String breakEnd;

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBreakStart() {
		return breakStart;
	}

	public void setBreakStart(String breakStart) {
		this.breakStart = breakStart;
	}

	public String getBreakEnd() {
		return breakEnd;
	}

	public void setBreakEnd(String breakEnd) {
		this.breakEnd = breakEnd;
	}
}
