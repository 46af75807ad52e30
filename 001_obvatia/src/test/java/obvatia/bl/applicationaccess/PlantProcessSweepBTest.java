/*
 * Sets up one database for two kinds of plant process run: the invoice export to PDF (108), and
 * the proof-of-delivery mail, queued by 115 and sent by 144. Setup starts GreenMail first so that
 * its port can go into the MAILPORT setting, then the test server. It then inserts the rows and
 * settings for all three processes at once, creates the PDF folder and rebuilds the server's
 * settings list. Tests run processes through TestServer.runPlantProcess by plant process ID and
 * read the results with value, from files, or from GreenMail.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import obvatia.TestServer;
import obvatia.bl.session.AppServer;

/**
 * Plant processes from 81 upward run through the process runner on a fresh database with
 * the plant settings a user sets for them: process 108 exports the plant's invoices of the last
 * day as PDF files with an index of them in the plant's PDFEXPORTPATH; process 115 queues the proof
 * of delivery of a settled stop as an e-mail to its customer, which process 144 sends.
 */
class PlantProcessSweepBTest {

	/**
	 * Temporary root of the class; its pdf subfolder is the plant's PDFEXPORTPATH.
	 */
	private static Path home;
	private static GreenMail greenMail;

	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("sweepb");
		int port = TestServer.freePort();
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("mailer", "secret");
		greenMail.start();
		TestServer.start(PlantProcessSweepBTest.class);
		// Invoice 7001 is dated sysdate - 1 and the route control is driven on trunc(sysdate) - 1,
		// so both fall on the day before the test run. Each plant process ID equals its process
		// number.
		sql("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into WORKSTATION (WORKSTATION_ID, CODE, ACTIVE, BUSINESSUNIT_ID, PLANT_ID) values (1, 'WS1', 1, 1, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (5, 1005, 'Spa', 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, INVOICEDATE) values (700, 7001, 5, 1, sysdate - 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9501, 1, 'PDFEXPORTPATH', '" + home.resolve("pdf") + "')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (108, 'Export invoices to PDF')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (108, 'Y', 1, 108, 0, 1440, 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9502, 1, 'SMTPSERVERNAME', '127.0.0.1')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9503, 1, 'MAILPORT', '" + port + "')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9504, 1, 'MAILUSERNAME', 'mailer')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9505, 1, 'MAILUSERPASSWORD', 'secret')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, EMAIL) values (6, 1006, 'Inn', 1, 'desk@inn.test')",
				"insert into ROUTE (ROUTE_ID, CODE) values (1, 'R1')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, SETTLEMENTSTATUS) values (1, 1, 1, trunc(sysdate) - 1, 2)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (1, 1, 6, 6, 3)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (115, 'E-mail proofs of delivery')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (115, 'Y', 1, 115, 0, 1440, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (144, 'Send documents by e-mail')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (144, 'Y', 1, 144, 0, 1440, 1)");
		// The PDF folder is created before the settings list is rebuilt and before any test runs
		// process 108.
		Files.createDirectories(home.resolve("pdf"));
		// Rebuilt after the inserts so that the server reads the SYSTEMSETTING rows written above.
		AppServer.getInstance().buildSystemSettingsList();
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
		greenMail.stop();
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessSweepBTest.class), "sa", "");
				Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

	/**
	 * Returns the first column of the first row as the driver types it, or null when the query
	 * finds no row. Callers cast the result to Number because the exact numeric type depends on
	 * the driver.
	 */
	private static Object value(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessSweepBTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(query)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** The report server is connected for the export, and the index names the invoice's customer by its number. */
	@Test
	void invoicesOfTheLastDayAreExportedAsPdfWithTheirIndex() throws Exception {
		TestServer.runPlantProcess(108);
		// The run leaves the plant process row at status 2.
		assertEquals(2, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 108")).intValue());
		assertTrue(Files.exists(home.resolve("pdf").resolve("Invoice_7001.pdf")));
		try (Stream<Path> files = Files.list(home.resolve("pdf"))) {
			// The index is any file whose name starts with PDFINDEX_. Its line must name the PDF
			// after invoice number 7001, and ;1005; is the customer number of customer 5, not its
			// ID.
			Path index = files.filter(f -> f.getFileName().toString().startsWith("PDFINDEX_")).findFirst().get();
			assertTrue(Files.readString(index).contains("Invoice_7001.pdf;7001;"));
			// The index text is passed as the failure message, so a failure shows what was
			// written.
			assertTrue(Files.readString(index).contains(";1005;"), Files.readString(index));
		}
	}

	/** The queued proof of delivery names the plant's mail user as its sender, so that it can be sent. */
	@Test
	void proofOfDeliveryOfASettledStopIsMailedToItsCustomer() throws Exception {
		// Order matters: 115 queues the mail and 144 sends it, so in the other order 144 would
		// find nothing queued.
		TestServer.runPlantProcess(115);
		TestServer.runPlantProcess(144);
		// The queued row is found by its SOURCE POD1. Its status 2, the single mail at GreenMail,
		// the subject with stop number 3 and the recipient (the EMAIL of customer 6) all follow
		// from the rows made in start.
		assertEquals(2, ((Number) value("select STATUS from EMAILDOCUMENT where SOURCE = 'POD1'")).intValue());
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals("Proof of delivery 3", greenMail.getReceivedMessages()[0].getSubject());
		assertEquals("desk@inn.test", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}
}
