package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.exceptions.ServerArchipelException;

/**
 * The invoice jobs (table INVOICEJOB): the invoices of a cluster or business unit made by the
 * scheduled invoice job process on the days planned in INVOICEJOBSCHEDULE.
 */
@Repository
public class PDInvoiceJob extends BillingMappedPD<InvoiceJob> implements IPDInvoiceJob {

	private PDInvoiceJobSchedule pdInvoiceJobSchedule;

	public PDInvoiceJob() {
		super(InvoiceJob.class);
	}

	/** The runs due on the day that are still to be processed. */
	@Override
	public ArrayList<InvoiceJobSchedule> getInvoiceJobScheduleForProcess(Date date) throws ServerArchipelException {
		// Only runs whose SCHEDULEDATE equals the date are returned.
		return pdInvoiceJobSchedule.getDueSchedules(date);
	}

	/** Reads the business unit (with its plant) the job invoices for. */
	@Override
	public void loadDetails(InvoiceJob invoiceJob) throws ServerArchipelException {
		// A job without a business unit is left as it is.
		if (invoiceJob.getBusinessUnit() != null) {
			genericLoadInfo(invoiceJob.getBusinessUnit());
		}
	}

	/** The invoice frequency of the business unit; -999 when it has none (not invoiced by the jobs). */
	@Override
	public double getInvoiceFrequencyID(long businessUnitID) throws ServerArchipelException {
		// Null frequencies are filtered out in SQL, so a unit without one gives an empty list
		// rather than a null element.
		ArrayList<Long> ids = queryIDs("select INVOICEFREQUENCY_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ? and INVOICEFREQUENCY_ID is not null",
				businessUnitID);
		// -999 marks the unit as having no frequency. An ID is otherwise widened to double.
		return ids.isEmpty() ? -999 : ids.get(0);
	}

	/** The invoice frequency of the cluster; 0 when it has none. */
	@Override
	public double getInvoiceFrequencyFromCluster(long clusterID) throws ServerArchipelException {
		return queryLong("select INVOICEFREQUENCY_ID from INVOICECLUSTER where INVOICECLUSTER_ID = ?", clusterID);
	}
}
