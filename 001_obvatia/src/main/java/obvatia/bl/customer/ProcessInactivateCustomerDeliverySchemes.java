package obvatia.bl.customer;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Scheduled process 102: sets the delivery schemes of customers that are no longer active (their
 * inactive date has come) to inactive, so that no routes are planned for them.
 */
@Service
public class ProcessInactivateCustomerDeliverySchemes {

	private static final Logger LOG = Logger.getLogger(ProcessInactivateCustomerDeliverySchemes.class);

	/**
	 * Only rows still 'Y' are touched, so a second run on the same day updates none. A customer
	 * whose inactive date is today already counts.
	 */
	private static final String INACTIVATE = "update CUSTOMERDELIVERYSCHEME set ACTIVE = 'N' where ACTIVE = 'Y' "
			+ "and CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where C.DATEINACTIVE is not null and C.DATEINACTIVE <= ?)";

	@AbsTransactional(doCommit = true)
	public void run(PlantProcess plantProcess) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(INACTIVATE);
			stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()));
			int rows = stmt.executeUpdate();
			LOG.info("Delivery schemes set inactive for inactive customers: " + rows);
		} catch (Exception e) {
			// Errors go to the handler instead of being thrown to the caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The statement is closed on every path; the connection stays with the transaction.
			DbUtils.close(stmt);
		}
	}
}
