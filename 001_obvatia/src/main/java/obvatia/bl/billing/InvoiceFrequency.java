package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import java.sql.Date;

/**
 * Business object InvoiceFrequency.
 */
public class InvoiceFrequency extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public InvoiceFrequency() {
	}

	public InvoiceFrequency(long id) {
		setID(id);
	}

	private boolean monthly;

	public boolean isMonthly() {
		return monthly;
	}

	public void setMonthly(boolean monthly) {
		this.monthly = monthly;
	}

	private boolean weekly;

	public boolean isWeekly() {
		return weekly;
	}

	public void setWeekly(boolean weekly) {
		this.weekly = weekly;
	}

	private int invoiceFrequencyNumber;

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		// The cast picks the Language overload of setAllDescriptions; null applies the text to
		// every language.
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}

	/**
	 * The date one invoice period after (direction 1) or before (-1) the date: weekly frequencies
	 * move by their number of weeks, monthly ones by their number of months.
	 */
	public java.sql.Date getNextDateForFrequency(java.util.Date date, int direction) {
		// Going through java.sql.Date gives the calendar day in the default time zone; a null date
		// throws NullPointerException.
		java.time.LocalDate d = new java.sql.Date(date.getTime()).toLocalDate();
		// A number of 0 or less counts as 1, and direction 0 counts as forward. Weekly with number
		// 2 and direction -1 gives n = -2.
		int n = Math.max(1, invoiceFrequencyNumber) * (direction < 0 ? -1 : 1);
		// Monthly wins if both flags are set; with neither set the date moves by weeks. plusMonths
		// keeps the day of month where it exists, else takes the last day, so the 31st plus one
		// month can land on the 30th.
		return java.sql.Date.valueOf(monthly ? d.plusMonths(n) : d.plusWeeks(n));
	}
}
