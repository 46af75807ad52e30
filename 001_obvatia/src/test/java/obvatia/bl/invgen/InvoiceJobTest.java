/*
 * Runs plant process 10, the scheduled invoice job process 75, for business unit 1, and checks its
 * results. Setup gives customer and business unit the monthly invoice frequency 71, and places one
 * delivery note in last month. It points the INVOICEJOBLOGDIR setting at a temporary folder and
 * schedules invoice job MONTH for the current date. The test runs the process inside a nested
 * server session, then checks the invoice line, the schedule and process statuses, and the report
 * file. The temporary folder is emptied and removed after all tests.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;

/**
 * The scheduled invoice job process (p75) runs the invoice job due today for its business
 * unit: the customer gets the periodical invoice of last month's deliveries, the schedule ends
 * done, the plant process successful, and the business unit's report is in the invoice job log
 * folder.
 */
class InvoiceJobTest {

	/**
	 * Setup, assertions and cleanup all use the test database at this URL.
	 */
	private static final String URL = TestServer.dbUrl(InvoiceJobTest.class);
	private static Path logDir;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceJobTest.class);
		// First day of the previous month; for a run on 2026-03-17 it is 2026-02-01, so the
		// delivery below falls on 2026-02-05, always inside last month.
		LocalDate lastMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1);
		// A fresh temporary folder holds the job's report, so the file found below can only come
		// from this run.
		logDir = Files.createTempDirectory("invoicejob");
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY, WEEKLY) values (71, 1, 'Y', 'N')");
			s.executeUpdate("update CUSTOMER set INVOICEFREQUENCY_ID = 71 where CUSTOMER_ID = 701");
			s.executeUpdate("update BUSINESSUNIT set INVOICEFREQUENCY_ID = 71 where BUSINESSUNIT_ID = 1");
			// Passing 0 for route control and stop stores both as null, so this note is not tied
			// to a route.
			InvoicingData.insertDeliveryNote(s, 41, lastMonth.plusDays(4).toString(), 0, 0);
			// Backslashes become forward slashes, so a Windows path can be stored in the setting
			// without separator trouble.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9001, 1, 'INVOICEJOBLOGDIR', '"
					+ logDir.toString().replace('\\', '/') + "')");
			s.executeUpdate("insert into INVOICEJOB (INVOICEJOB_ID, BUSINESSUNIT_ID, CODE, INVOICETYPE) values (1, 1, 'MONTH', 1)");
			s.executeUpdate("insert into INVOICEJOBBUSINESSUNIT (INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID) values (2, 1, 1)");
			// SCHEDULEDATE is current_date, so the schedule is due on the day the test runs.
			s.executeUpdate("insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, TYPERUN, SCHEDULEDATE, STATUS) values (3, 1, 0, current_date, 0)");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (75, 'Invoice jobs')");
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (10, 'Y', 1, 75, 0, 1440, 1)");
		}
		// Called after the SYSTEMSETTING insert, so the settings list is built with the log folder
		// setting in the table.
		AppServer.getInstance().buildSystemSettingsList();
	}

	@AfterAll
	static void stop() throws Exception {
		// Files.delete removes only empty folders, so the files in it are deleted first.
		TestServer.stop();
		try (Stream<Path> files = Files.list(logDir)) {
			// The cast lets the for-each loop walk the stream's iterator.
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.delete(f);
			}
		}
		Files.delete(logDir);
	}

	@Test
	void dueInvoiceJobInvoicesLastMonth() throws Exception {
		// Unlike the other invoicing tests, this one runs under the server session rather than a
		// user session from InvoicingData; the finally block ends it even when the process throws.
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(10), false);
		} finally {
			AppServer.endNestedSession();
		}
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			try (ResultSet rs = s.executeQuery("select IH.CUSTOMER_ID, IL.BILLEDQTY, IL.AMOUNT from INVOICEHEADER IH"
					+ " join INVOICELINE IL on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID")) {
				rs.next();
				assertEquals(701, rs.getLong(1));
				// The 10 delivered pieces at 1.50 give 15.00.
				assertEquals(10, rs.getDouble(2));
				assertEquals(15.0, rs.getDouble(3));
			}
			try (ResultSet rs = s.executeQuery("select S.STATUS, P.STATUS from INVOICEJOBSCHEDULE S, PLANTPROCESS P"
					+ " where S.INVOICEJOBSCHEDULE_ID = 3 and P.PLANTPROCESS_ID = 10")) {
				// the schedule done, the process successful
				rs.next();
				assertEquals(3, rs.getInt(1));
				assertEquals(2, rs.getInt(2));
			}
		}
		// the business unit's report in the invoice job log folder
		try (Stream<Path> files = Files.list(logDir)) {
			// orElseThrow fails the test when no report for job MONTH and business unit BU1 is in
			// the folder.
			Path report = files.filter(f -> f.getFileName().toString().startsWith("InvoiceJob_MONTH_BU1")).findFirst().orElseThrow();
			assertTrue(Files.readString(report).contains("1 invoices created for BU1"));
		}
	}
}
