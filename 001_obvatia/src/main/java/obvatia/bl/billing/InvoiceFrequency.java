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
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
