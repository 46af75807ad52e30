/*
 * Runs the housekeeping plant processes against a test server and checks which rows and files each
 * one deletes. start points the obvatia.home property at a fresh temporary directory with a log
 * folder, starts the server, seeds plant 1 for processes 82, 95 and 170 with rows on both sides of
 * each cut-off, and then rebuilds the server's settings cache so the seeded retention values are
 * used. Each test runs one process through run, which wraps the manager call in a nested server
 * session, and reads back the surviving IDs with ids. stop restores or clears the property it
 * replaced.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;

/**
 * Scheduled housekeeping run as plant processes: process 82 removes the job logs and log
 * files older than the plant's CLEANUPLOGSDAYS, process 95 the historical invoice data older than
 * its retention, process 170 the negative delivery variations of the plant's business units; the
 * nightly task (TaskCleanUpReportParam) the report parameters older than a day.
 */
class HousekeepingTest {

	/**
	 * Value of obvatia.home before the class ran, or null when it was unset, so stop can put it
	 * back or clear it.
	 */
	private static String before;
	/**
	 * Temporary home whose log folder the log clean-up scans and where the process runs write
	 * their own log files.
	 */
	private static Path home;

	@BeforeAll
	static void start() throws Exception {
		before = System.getProperty("obvatia.home");
		home = Files.createTempDirectory("housekeeping");
		Files.createDirectories(home.resolve("log"));
		// Set before TestServer.start, and the tests expect the server to use this directory for
		// its log folder.
		System.setProperty("obvatia.home", home.toString());
		TestServer.start(HousekeepingTest.class);
		// Plant 1 keeps logs for 30 days and invoice data for 12 months. Job log -1 is 60 days old
		// and -2 is 5 days old. Invoice 700 is 800 days old and 701 is 30 days old. Variation 601
		// belongs to BU1 of plant 1 and 602 to BU2 of plant 2. Report parameter 900 is two days
		// old and 901 is current. The job log IDs are negative so the check's ID < 0 filter counts
		// only these seeded rows.
		sql("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9001, 1, 'CLEANUPLOGSDAYS', '30')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9002, 1, 'HISTINVDATARETENTIONMONTHS', '12')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (82, 'Clean up logs')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (95, 'Clean up historical invoice data')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 82, 0, 1440, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 95, 0, 1440, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (170, 'Clean up negative delivery variations')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (22, 'Y', 1, 170, 0, 1440, 1)",
				"insert into PLANT (PLANT_ID, CODE) values (2, 'P2')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'BU2', 2)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, AMOUNT, DELIVERYDATE, PROCESSED, PROCESSBUSINESSUNIT_ID) values (601, -3, sysdate - 10, 'N', 1)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, AMOUNT, DELIVERYDATE, PROCESSED, PROCESSBUSINESSUNIT_ID) values (602, -2, sysdate - 10, 'N', 2)",
				"insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, TIMESTAMP) values (-1, 1, sysdate - 60)",
				"insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, TIMESTAMP) values (-2, 1, sysdate - 5)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEBUSINESSUNIT_ID, INVOICEDATE) values (700, 1, sysdate - 800)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEBUSINESSUNIT_ID, INVOICEDATE) values (701, 1, sysdate - 30)",
				"insert into COSTCENTERHISTINVDATA (COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID) values (800, 700)",
				"insert into COSTCENTERHISTINVDATA (COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID) values (801, 701)",
				"insert into REPORTPARAM (REPORTPARAM_ID, TIMESTAMP) values (900, sysdate - 2)",
				"insert into REPORTPARAM (REPORTPARAM_ID, TIMESTAMP) values (901, systimestamp)");
		// the settings are read from the server's cache
		AppServer.getInstance().buildSystemSettingsList();
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
		if (before == null) {
			System.clearProperty("obvatia.home");
		} else {
			System.setProperty("obvatia.home", before);
		}
	}

	/**
	 * Runs the statements in order over one fresh JDBC connection; the first failing statement
	 * throws and the remaining ones are not run.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(HousekeepingTest.class), "sa", "");
				Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

	/**
	 * Joins the first column of every row as longs, comma-separated; for example rows 800 and 801
	 * give "800,801".
	 */
	private static String ids(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(HousekeepingTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(query)) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				// The comma goes in only once something has been appended, so a single row gives
				// just its ID.
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getLong(1));
			}
			return sb.toString();
		}
	}

	/**
	 * Runs one PLANTPROCESS row at once in the server's own session. The finally ends the nested
	 * session even when the run throws, so the next test does not inherit it.
	 */
	private static void run(long plantProcessId) throws Exception {
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(plantProcessId), false);
		} finally {
			AppServer.endNestedSession();
		}
	}

	@Test
	void oldJobLogsAndLogFilesAreRemoved() throws Exception {
		File old = Files.write(home.resolve("log").resolve("old.log"), "x".getBytes()).toFile();
		// Moves old.log's modification time 60 days back, past the 30-day CLEANUPLOGSDAYS, while
		// recent.log keeps the current time.
		assertTrue(old.setLastModified(System.currentTimeMillis() - 60L * 24 * 3600 * 1000));
		File recent = Files.write(home.resolve("log").resolve("recent.log"), "x".getBytes()).toFile();
		run(20);
		// Only -2 should remain: -1, at 60 days, is older than the 30-day limit.
		assertEquals("-2", ids("select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID < 0 order by 1"));
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	void historicalInvoiceDataBeyondItsRetentionIsRemoved() throws Exception {
		run(21);
		// Row 800 belongs to invoice 700, which at 800 days is past 12 months; row 801's invoice
		// is 30 days old and stays.
		assertEquals("801", ids("select COSTCENTERHISTINVDATA_ID from COSTCENTERHISTINVDATA order by 1"));
	}

	@Test
	void reportParametersOlderThanADayAreRemoved() throws Exception {
		// The nightly clean-up is called directly rather than as a plant process, but still inside
		// a server session.
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).cleanUpReportParam();
		} finally {
			AppServer.endNestedSession();
		}
		// Parameter 900, two days old, is past the one-day limit; 901 was stamped at insert time.
		assertEquals("901", ids("select REPORTPARAM_ID from REPORTPARAM order by 1"));
	}

	@Test
	void negativeVariationsOfThePlantAreCleanedUp() throws Exception {
		run(22);
		// Only 601 is marked processed, because 602 belongs to BU2 of plant 2 and process row 22
		// runs for plant 1.
		assertEquals("601", ids("select DELIVERYVARIATIONS_ID from DELIVERYVARIATIONS where PROCESSED = 'Y' order by 1"));
		// the run's log prints the texts of its messages, not their keys
		try (java.util.stream.Stream<Path> files = Files.list(home.resolve("log"))) {
			// Takes the first log file whose name starts with this prefix; get throws if the run
			// wrote no such file.
			Path log = files.filter(f -> f.getFileName().toString().startsWith("Clean_up_negative")).findFirst().get();
			assertTrue(Files.readString(log).contains("System user 1 started the clean-up of negative delivery variations."));
		}
	}
}
