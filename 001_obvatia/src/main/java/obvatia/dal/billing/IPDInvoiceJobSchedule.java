/*
 * Adds two operations to the generic InvoiceJobSchedule delegate: an update taking the schedule
 * object, and a date query over clusters.
 */
package obvatia.dal.billing;

import java.util.List;
import java.util.Date;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceJobSchedule records.
 */
public interface IPDInvoiceJobSchedule extends IPersistenceDelegate<InvoiceJobSchedule> {

	public void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException;

	/**
	 * Uses java.util.Date, not java.sql.Date, and the clusters argument is a raw List.
	 */
	public Date getMostRecentCutOffDateFromClusters(List clusters) throws ServerArchipelException;
}
