/*
 * Extends the generic InvoiceJob delegate with schedule retrieval for a date, two loaders taking
 * the job object, and two frequency queries.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceJob records.
 */
public interface IPDInvoiceJob extends IPersistenceDelegate<InvoiceJob> {

	/**
	 * The date is java.sql.Date, and the result is typed as InvoiceJobSchedule.
	 */
	public ArrayList<InvoiceJobSchedule> getInvoiceJobScheduleForProcess(Date date) throws ServerArchipelException;

	public void loadDetails(InvoiceJob invoiceJob) throws ServerArchipelException;

	public void loadInfo(InvoiceJob invoiceJob) throws ServerArchipelException;

	/**
	 * Both frequency queries return double, one keyed by business unit and the other by cluster.
	 */
	public double getInvoiceFrequencyID(long businessUnitID) throws ServerArchipelException;

	public double getInvoiceFrequencyFromCluster(long clusterID) throws ServerArchipelException;
}
