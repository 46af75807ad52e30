package obvatia.bl.customer;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Moves customers (alone or all customers of a route) from one business unit to another, either
 * as their default business unit or as the unit that processes their activities, and sets
 * customers of a number range inactive. Every run writes a log; a test run only reports.
 */
@Service
@Scope("prototype")
public class TransferCustomerProcedures extends AbstractTransferProcedures {

	private static final String COUNT_PROCESS_BU = "select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ?";
	/**
	 * The condition on the old unit limits the update to rows still at fromBU, so a second run
	 * with the same units changes nothing.
	 */
	private static final String MOVE_PROCESS_BU = "update CUSTOMERACTIVITIES set PROCESSBUSINESSUNIT_ID = ? where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ?";
	private static final String COUNT_DEFAULT_BU = "select count(*) from CUSTOMER where CUSTOMER_ID = ? and DEFAULTBUSINESSUNIT_ID = ?";
	/**
	 * nvl keeps the present plant department when the bound value is null, so a transfer without a
	 * plant department leaves it as it is.
	 */
	private static final String MOVE_DEFAULT_BU = "update CUSTOMER set DEFAULTBUSINESSUNIT_ID = ?, PLANTDEPARTMENT_ID = nvl(?, PLANTDEPARTMENT_ID) "
			+ "where CUSTOMER_ID = ? and DEFAULTBUSINESSUNIT_ID = ?";
	/**
	 * distinct because a customer can have several stops on one route; each customer is then moved
	 * only once.
	 */
	private static final String CUSTOMERS_OF_ROUTE = "select distinct CUSTOMER_ID from ROUTESTOP where ROUTE_ID = ? order by CUSTOMER_ID";
	/**
	 * Only active customers, in ascending number; between includes both bounds.
	 */
	private static final String ACTIVE_IN_RANGE = "select CUSTOMER_ID, CUSTOMERNUMBER, NAME from CUSTOMER "
			+ "where CUSTOMERNUMBER between ? and ? and ACTIVE = 'Y' order by CUSTOMERNUMBER";
	private static final String INACTIVATE = "update CUSTOMER set ACTIVE = 'N', DATEINACTIVE = ? where CUSTOMER_ID = ?";

	/**
	 * Prepares a run: the texts and the session. With inactivation the log is named after the
	 * inactivation of customers, else after the transfer.
	 */
	public void initialize(boolean inactivation) {
		initialize(ABSResourceBundle.getBundle("TransferCustomer_Res"), inactivation ? "InactivateCustomers" : "TransferCustomer");
	}

	/**
	 * Moves the customer from business unit fromBU to toBU: its activities processed there (with
	 * isProcessBU) or its default business unit, with the new plant department when given. A test
	 * run only reports what would change. False when the transfer failed.
	 */
	public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep,
			boolean isProcessBU, boolean testRun) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		FileWriter log = null;
		try {
			log = new FileEncodingWriter(createLogFile(procedureName + "_" + customer.getID()));
			return transfer(proxyPL, log, customer.getID(), fromBU, toBU, plantDep, isProcessBU, testRun);
		} catch (IOException e) {
			throw new ServerArchipelException("The log of the transfer could not be written: " + e.getMessage());
		} finally {
			close(log);
		}
	}

	/** Moves all customers that have a stop on the route, as {@link #transferCustomer}. */
	public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		FileWriter log = null;
		try {
			log = new FileEncodingWriter(createLogFile(procedureName + "_route_" + route.getID()));
			// On an SQL error selectIds passes it to ExceptionHandlerServer and, if that returns,
			// yields the ids read up to the error.
			List<Long> customers = selectIds(CUSTOMERS_OF_ROUTE, route.getID());
			showMessage(proxyPL, log, res.getString("msgCustomersOfRoute") + ": " + customers.size());
			boolean ok = true;
			for (long customerID : customers) {
				// &= does not short-circuit: every customer is tried after a failure too, and the
				// result is false if any one failed. No plant department is given, so each
				// customer keeps its own.
				ok &= transfer(proxyPL, log, customerID, fromBU, toBU, null, isProcessBU, testRun);
			}
			return ok;
		} catch (IOException e) {
			throw new ServerArchipelException("The log of the transfer could not be written: " + e.getMessage());
		} finally {
			close(log);
		}
	}

	/**
	 * Sets the active customers with a number in the range that also meet the selection criteria (none:
	 * all of them) inactive as of today, committed (only reports them in a test run).
	 */
	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		FileWriter log = null;
		Connection con = Transaction.getConnection();
		PreparedStatement select = null;
		PreparedStatement update = null;
		ResultSet rs = null;
		try {
			log = new FileEncodingWriter(createLogFile(procedureName));
			showMessage(proxyPL, log, testRun ? "TEST RUN" : "FINAL RUN");
			Set<Long> selected = null;
			// Criteria without conditions count as none, so the whole range is taken rather than
			// an empty selection.
			if (sc != null && sc.getNoConditions() > 0) {
				selected = new HashSet<>();
				// The whole selection is loaded into a set of ids once, then matched against each
				// customer of the range.
				for (Object customer : Main.getBean(IPDCustomer.class).getCollection(sc)) {
					selected.add(((PersistentObject) customer).getID());
				}
			}
			select = con.prepareStatement(ACTIVE_IN_RANGE);
			select.setLong(1, minCustomer);
			select.setLong(2, maxCustomer);
			rs = select.executeQuery();
			update = con.prepareStatement(INACTIVATE);
			// One date for the whole run, so every customer set inactive by it gets the same
			// inactive date.
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			int count = 0;
			while (rs.next()) {
				if (selected != null && !selected.contains(rs.getLong(1))) {
					continue;
				}
				showMessage(proxyPL, log, rs.getLong(2) + " " + rs.getString(3));
				if (!testRun) {
					update.setDate(1, today);
					update.setLong(2, rs.getLong(1));
					update.executeUpdate();
				}
				// Counted in a test run as well, so both runs report the same total.
				count++;
			}
			// the customer manager leaves the work uncommitted, so a final run commits it here
			if (!testRun) {
				Transaction.commit();
			}
			showMessage(proxyPL, log, res.getString("msgCustomersInactivated") + ": " + count);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, select);
			DbUtils.close(update);
			close(log);
		}
	}

	private boolean transfer(ProxyCallbackProgressListener proxyPL, FileWriter log, long customerID, BusinessUnit fromBU, BusinessUnit toBU,
			PlantDepartment plantDep, boolean isProcessBU, boolean testRun) {
		try {
			// Counting first lets a test run report the rows that would move, and lets a final run
			// skip the update when none match.
			long rows = count(isProcessBU ? COUNT_PROCESS_BU : COUNT_DEFAULT_BU, customerID, fromBU.getID());
			showMessage(proxyPL, log, res.getString("msgCustomer") + " " + customerID + ": " + fromBU.getCode() + " -> " + toBU.getCode()
					+ " (" + rows + ")" + (testRun ? " TEST" : ""));
			if (!testRun && rows > 0) {
				PreparedStatement stmt = Transaction.getConnection().prepareStatement(isProcessBU ? MOVE_PROCESS_BU : MOVE_DEFAULT_BU);
				try {
					// The index moves on with each bind because MOVE_DEFAULT_BU has one parameter
					// more. Default unit: 1 toBU, 2 plant department, 3 customer, 4 fromBU;
					// process unit: 1 toBU, 2 customer, 3 fromBU.
					int i = 1;
					stmt.setLong(i++, toBU.getID());
					if (!isProcessBU) {
						if (plantDep != null) {
							stmt.setLong(i++, plantDep.getID());
						} else {
							// A typed null, so nvl in MOVE_DEFAULT_BU keeps the present plant
							// department.
							stmt.setNull(i++, java.sql.Types.NUMERIC);
						}
					}
					stmt.setLong(i++, customerID);
					stmt.setLong(i++, fromBU.getID());
					stmt.executeUpdate();
				} finally {
					DbUtils.close(stmt);
				}
			}
			return true;
		} catch (SQLException e) {
			showErrorMessage(proxyPL, log, res.getString("msgTransferFailed") + " " + customerID + ": " + e.getMessage());
			return false;
		}
	}

	private long count(String sql, long customerID, long businessUnitID) throws SQLException {
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			stmt.setLong(1, customerID);
			stmt.setLong(2, businessUnitID);
			try (ResultSet rs = stmt.executeQuery()) {
				// count(*) always yields one row; the 0 is only a fallback.
				return rs.next() ? rs.getLong(1) : 0;
			}
		}
	}

	private List<Long> selectIds(String sql, long key) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			stmt.setLong(1, key);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getLong(1));
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		return ids;
	}

	private static void close(FileWriter log) {
		if (log != null) {
			try {
				// A failed close is ignored, so it cannot hide the result or exception of the run.
				log.close();
			} catch (IOException e) {
				// the log is complete as far as it was written
			}
		}
	}
}
