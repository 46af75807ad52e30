/*
 * Holds one schedule entry of an invoice job: the job it belongs to and a run type stored as a
 * double. Neither field is checked, and each stays null or 0 until set.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object InvoiceJobSchedule.
 */
public class InvoiceJobSchedule extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceJobSchedule() {
	}

	public InvoiceJobSchedule(long id) {
		setID(id);
	}

	private InvoiceJob invoiceJob;
	private double typeRun;

	public InvoiceJob getInvoiceJob() {
		return invoiceJob;
	}

	public void setInvoiceJob(InvoiceJob invoiceJob) {
		this.invoiceJob = invoiceJob;
	}

	public double getTypeRun() {
		return typeRun;
	}

	public void setTypeRun(double typeRun) {
		this.typeRun = typeRun;
	}
}
