package obvatia.dal.billing;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.exceptions.ServerArchipelException;

/**
 * The planned runs of the invoice jobs (table INVOICEJOBSCHEDULE): the day the run is due
 * (SCHEDULEDATE), the cut-off date of the invoices it makes (CUTOFFDATE), its STATUS (0 planned,
 * 2 running, 3 invoices made, 4 sent, 6 waiting for a stock quantity run) and when it was processed.
 */
@Repository
public class PDInvoiceJobSchedule extends BillingMappedPD<InvoiceJobSchedule> implements IPDInvoiceJobSchedule {

	public PDInvoiceJobSchedule() {
		super(InvoiceJobSchedule.class);
	}

	/** The runs due on the day that are planned or waiting, in the order they were planned. */
	ArrayList<InvoiceJobSchedule> getDueSchedules(java.sql.Date date) throws ServerArchipelException {
		// Status null, 0, 1 or 6 counts as still open. Status 2 and higher are left out, so a run
		// is not picked again once it is running or done.
		return query(getSelect() + " where SCHEDULEDATE = ? and (STATUS is null or STATUS in (0, 1, 6)) order by INVOICEJOBSCHEDULE_ID", date);
	}

	/** Reads the run's invoice job with its business unit. */
	@Override
	public void loadDetails(InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException {
		if (invoiceJobSchedule.getInvoiceJob() != null) {
			genericLoad(invoiceJobSchedule.getInvoiceJob());
		}
	}

	/** Marks the run processed now. */
	@Override
	public void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException {
		// Both timestamps are taken separately from the application server clock and can differ by
		// a millisecond.
		execute("update INVOICEJOBSCHEDULE set PROCESSEDTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEJOBSCHEDULE_ID = ?",
				new Timestamp(System.currentTimeMillis()), getSysUserID(), new Timestamp(System.currentTimeMillis()), invoiceJobSchedule.getID());
	}

	/**
	 * The latest cut-off date of the processed runs of the invoice jobs of the clusters (given as
	 * clusters or their ids); null when there is none.
	 */
	@Override
	public Date getMostRecentCutOffDateFromClusters(List clusters) throws ServerArchipelException {
		List<Object> ids = new ArrayList<>();
		for (Object c : clusters) {
			// Elements are cluster objects or bare IDs. Any other object is bound as it is.
			ids.add(c instanceof PersistentObject ? ((PersistentObject) c).getID() : c);
		}
		// An empty list returns null before any query, so no SQL with an empty in list is built.
		if (ids.isEmpty()) {
			return null;
		}
		List<Object[]> rows = obvatia.dal.product.SqlRows.rows("select max(S.CUTOFFDATE) from INVOICEJOBSCHEDULE S, INVOICEJOB J"
				+ " where J.INVOICEJOB_ID = S.INVOICEJOB_ID and S.PROCESSEDTIMESTAMP is not null and J.CLUSTER_ID in (" + getParams(ids.size()) + ")",
				ids.toArray());
		// max always yields exactly one row; its value is null when no run of those clusters has
		// been processed.
		return (Date) rows.get(0)[0];
	}
}
