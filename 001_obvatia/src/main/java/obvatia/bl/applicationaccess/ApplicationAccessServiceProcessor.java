package obvatia.bl.applicationaccess;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Steps of the scheduled processes that have to be committed on their own, apart from the
 * process's transaction.
 */
@Service
public class ApplicationAccessServiceProcessor extends obvatia.bl.GenericService {

	private IPDApplicationServer pdApplicationServer;

	/** Sets the status of an invoice job schedule (table INVOICEJOBSCHEDULE) at once. */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateStatusInvoiceJobSchedule(long status, long invoiceJobScheduleID) throws ServerArchipelException {
		// The annotation asks for a new transaction that commits on its own, so the status is
		// meant to stay even if the calling process's transaction rolls back.
		pdApplicationServer.updateColumn("INVOICEJOBSCHEDULE", "STATUS", invoiceJobScheduleID, status);
	}
}
