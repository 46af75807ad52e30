/*
 * Each test shares one test server and database, started once for the class and seeded in start().
 * Tests act through the application's beans and read the result back over a separate JDBC
 * connection as "sa". Business calls run in a fixed order: a nested session of the server session,
 * then Transaction.begin, the work, t.end, and endNestedSession in a finally block. Tests that add
 * their own rows use customer, business unit, import and export IDs distinct from the seeded ones,
 * so the rows each test checks stay its own.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Contacts from the service desk (process 172) after its requests were brought in (the
 * database link @TELESRLINK to the service desk can't be had here): an imported request of a known
 * customer becomes a contact with the business unit's next call number, one of an unknown customer
 * is only marked processed.
 */
class TeleservicesContactTest {

	@BeforeAll
	static void start() throws Exception {
		// Starts the server for this class; dbUrl, keyed by the same class, then reaches the same
		// database.
		TestServer.start(TeleservicesContactTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(TeleservicesContactTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Customer 5 belongs to BU1, whose sequence starts at 70. Import row 1 is that
			// customer's request, with a channel and problem code equal to the seeded category and
			// cause descriptions. Import row 2 names customer 77, which has no CUSTOMER row.
			for (String sql : new String[] {"insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
					"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
					"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, BUSINESSUNIT_ID, DEFAULTBUSINESSUNIT_ID) values (5, 1005, 'Hotel Astra', 1, 1)",
					"create sequence SEQ_CONTACTMGR_BU1 start with 70",
					"insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE) values (1, 'PHONE')",
					"insert into CONTACTCATEGORY_DESC (CONTACTCATEGORY_DESC_ID, CONTACTCATEGORY_ID, DESCRIPTION, LANGUAGE_ID) values (1, 1, 'Phone', 1)",
					"insert into CONTACTCAUSE (CONTACTCAUSE_ID, CODE) values (1, 'MISSING')",
					"insert into CONTACTCAUSE_DESC (CONTACTCAUSE_DESC_ID, CONTACTCAUSE_ID, DESCRIPTION, LANGUAGE_ID) values (1, 1, 'Missing items', 1)",
					"insert into TELESERVICESIMPORT (TELESERVICESIMPORT_ID, INCIDENT_ID, TASK_ID, NOTE_ID, SR_NUMBER, CUSTOMER_ID, MARKET_CENTER, PROCESSED,"
							+ " SR_SUMMARY, SR_CREATION_CHANNEL, PROBLEM_CODE, STATUS_CODE) values (1, 901, 9001, 1, 'SR1', 5, 'P1', 0, 'Towels missing', 'Phone', 'Missing items', 'OPEN')",
					"insert into TELESERVICESIMPORT (TELESERVICESIMPORT_ID, INCIDENT_ID, TASK_ID, NOTE_ID, SR_NUMBER, CUSTOMER_ID, MARKET_CENTER, PROCESSED,"
							+ " SR_SUMMARY) values (2, 902, 9002, 2, 'SR2', 77, 'P1', 0, 'Unknown customer')"}) {
				s.executeUpdate(sql);
			}
		}
	}

	@AfterAll
	static void stop() {
		// Ends the server started in start(), after every test has run.
		TestServer.stop();
	}

	/**
	 * Fails with the SQL as message when the query returns no row, and leaves the cursor on the
	 * first row, so callers read columns at once and only ever see that row.
	 */
	private static ResultSet query(Statement s, String sql) throws Exception {
		ResultSet rs = s.executeQuery(sql);
		assertTrue(rs.next(), sql);
		return rs;
	}

	@Test
	void importedRequestsBecomeContacts() throws Exception {
		PlantProcess pp = new PlantProcess(1);
		// The code "P1" equals the MARKET_CENTER of the seeded import rows.
		Plant plant = new Plant(1);
		plant.setCode("P1");
		pp.setPlant(plant);
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			ContactTeleServicesProcessing processing = Main.getBean(ContactTeleServicesProcessing.class);
			// The processing is given the plant process and a log file before it runs.
			processing.init(pp, new ScheduledProcessLogFile("TeleservicesContactTest", "", -1, -1));
			processing.processTeleserviceDataIntoContact();
			// Ends with true, so the contact is visible to the separate JDBC connection that
			// checks it below.
			t.end(true);
		} finally {
			AppServer.endNestedSession();
		}
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(TeleservicesContactTest.class), "sa", "");
				Statement s = c.createStatement()) {
			ResultSet rs = query(s, "select C.CALLNUMBER, C.STATUS, C.PRIORITY, C.TITLE, C.CONTACTCATEGORY_ID, C.CONTACTCAUSE_ID, C.BUSINESSUNIT_ID"
					+ " from CONTACT C join CONTACTTELESERVICES CT on CT.CONTACT_ID = C.CONTACT_ID where CT.TASK_ID = 9001 and C.CUSTOMER_LINK_ID = 5");
			// 70 is the first value of SEQ_CONTACTMGR_BU1, the sequence of customer 5's business
			// unit BU1.
			assertEquals(70, rs.getLong(1));
			assertEquals(1, rs.getInt(2));
			assertEquals(1, rs.getInt(3));
			assertEquals("Towels missing", rs.getString(4));
			// Category 1, cause 1 and business unit 1 are the only seeded rows of each kind.
			assertEquals(1, rs.getLong(5));
			assertEquals(1, rs.getLong(6));
			assertEquals(1, rs.getLong(7));
			// Ordered by incident 901, 902: both rows are marked 1, the known customer's after its
			// contact is made and customer 77's with no contact.
			assertEquals("1,1", query(s, "select listagg(PROCESSED, ',') within group (order by INCIDENT_ID) from TELESERVICESIMPORT").getString(1));
			// A single contact shows that customer 77's request produced none.
			assertEquals(1, query(s, "select count(*) from CONTACT").getInt(1));
			// the service desk closes the request: the contact is closed, with the desk's note
			s.executeUpdate("insert into TELESERVICESIMPORT (TELESERVICESIMPORT_ID, INCIDENT_ID, TASK_ID, NOTE_ID, SR_NUMBER, CUSTOMER_ID, MARKET_CENTER,"
					+ " PROCESSED, SR_NOTE_DETAILS1_CLEAN, STATUS_CODE) values (3, 903, 9001, 3, 'SR1', 5, 'P1', 0, 'Towels brought', 'CLOSED')");
			// Row 3 carries task 9001, the task of the contact just made, so this second run works
			// on that contact.
			AppServer.startNestedSession(AppServer.getInstance().getServerSession());
			t = Transaction.begin();
			try {
				ContactTeleServicesProcessing processing = Main.getBean(ContactTeleServicesProcessing.class);
				processing.init(pp, new ScheduledProcessLogFile("TeleservicesContactTest", "", -1, -1));
				processing.processTeleserviceDataIntoContact();
				t.end(true);
			} finally {
				AppServer.endNestedSession();
			}
			rs = query(s, "select C.STATUS, case when C.CLOSEDATE < sysdate + 1 then 1 else 0 end, N.NOTE from CONTACT C join CONTACTFOLLOWUPNOTE N on N.CONTACT_ID = C.CONTACT_ID");
			// Status goes from 1 to 6 once the desk's status code is CLOSED. The close date must
			// also fall before tomorrow.
			assertEquals(6, rs.getInt(1));
			assertEquals(1, rs.getInt(2));
			// The stored note is the desk text followed by one trailing space.
			assertEquals("Towels brought ", rs.getString(3));
		}
	}

	/** A request whose contact can't be made (no call-number sequence for the business unit) stays unprocessed, to be tried again. */
	@Test
	void requestWhoseContactFailsIsTriedAgain() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(TeleservicesContactTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (3, 'BU3', 1)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (7, 1007, 'Hotel Cora', 3)");
			// Customer 7's unit BU3 has no SEQ_CONTACTMGR_BU3 sequence, so its contact can't get a
			// call number.
			s.executeUpdate("insert into TELESERVICESIMPORT (TELESERVICESIMPORT_ID, INCIDENT_ID, TASK_ID, NOTE_ID, SR_NUMBER, CUSTOMER_ID, MARKET_CENTER, PROCESSED)"
					+ " values (4, 904, 9004, 4, 'SR4', 7, 'P9', 0)");
			PlantProcess pp = new PlantProcess(1);
			pp.setPlant(new Plant(1));
			// The request is handed in as an object holding only incident, task and customer, not
			// read back from the table.
			TeleservicesImport teleservicesImport = new TeleservicesImport();
			teleservicesImport.setIncidentID(904);
			teleservicesImport.setTaskID(9004);
			teleservicesImport.setCustomerID("7");
			processIntoContacts(pp, teleservicesImport);
			// Still 0 after the failed contact, so a later run picks the row up again.
			assertEquals(0, query(s, "select PROCESSED from TELESERVICESIMPORT where INCIDENT_ID = 904").getInt(1));
			// Removes the row so it doesn't stay unprocessed in the shared database for the other
			// tests' runs.
			s.executeUpdate("delete from TELESERVICESIMPORT where INCIDENT_ID = 904");
		}
	}

	/** Two notes of one incident brought from the service desk are both kept. */
	@Test
	void notesOfOneIncidentAreBothImported() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(TeleservicesContactTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// past the rows this test lays in by hand
			s.execute("alter sequence TELESERVICESIMPORT_SEQ restart with 100");
		}
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			// Two notes share incident 905 and task 9005 and differ only in note ID.
			for (long note : new long[] {5, 6}) {
				TeleservicesImport teleservicesImport = new TeleservicesImport();
				teleservicesImport.setIncidentID(905);
				teleservicesImport.setTaskID(9005);
				teleservicesImport.setNoteID(note);
				Main.getBean(obvatia.dal.applicationaccess.IPDTeleservicesImport.class).create(teleservicesImport);
			}
			// Counted on the transaction's own connection, which sees the rows before t.end(false)
			// below. A count of 2 shows the second note did not replace the first.
			assertEquals(2, query(Transaction.getConnection().createStatement(), "select count(*) from TELESERVICESIMPORT where INCIDENT_ID = 905").getInt(1));
		} finally {
			t.end(false);
			AppServer.endNestedSession();
		}
	}

	/** A follow-up of a contact goes to the service desk's export under the plant of the customer's default business unit. */
	@Test
	void exportRecordOfAContactIsKeptUnderThePlant() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(TeleservicesContactTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'BU2', 1)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (6, 1006, 'Hotel Bora', 2)");
		}
		// Customer 6 has no business unit of its own, only default unit BU2, which lies in plant
		// 1.
		obvatia.bl.applicationaccess.Contact contact = new obvatia.bl.applicationaccess.Contact(8);
		contact.setCustomerLink(new obvatia.bl.customer.CustomerLink(6));
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			Main.getBean(obvatia.dal.applicationaccess.IPDTeleservicesExport.class).createTeleservicesExportRecord(contact, null);
			// Asks for the records of plant 1. Exactly one shows the record was filed under that
			// plant.
			assertEquals(1, Main.getBean(obvatia.dal.applicationaccess.IPDTeleservicesExport.class).getRecordsForProcessing(1).size());
		} finally {
			t.end(false);
			AppServer.endNestedSession();
		}
	}

	/** Process 173 mails a follow-up to the service desk under the request's subject and marks it sent. */
	@Test
	void followUpIsMailedToTheServiceDesk() throws Exception {
		// A free port lets the GreenMail SMTP server run on loopback. Its user and password equal
		// the MAIL* settings inserted below.
		int port = TestServer.freePort();
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("mailer", "secret");
		greenMail.start();
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(TeleservicesContactTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// The settings of plant 1 point the mailer at the GreenMail server. Plant process 40
			// runs process 173. Export row 90 has status 0 and belongs to contact 80, whose
			// CONTACTTELESERVICES row carries the mail subject.
			for (String sql : new String[] {"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'SMTPSERVERNAME', '127.0.0.1')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'MAILPORT', '" + port + "')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'MAILUSERNAME', 'mailer')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (903, 1, 'MAILUSERPASSWORD', 'secret')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (904, 1, 'ORACLETSEMAILADDRESS', 'desk@service.test')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (905, 1, 'CUSTOMERSERVICEEMAIL', 'care@laundry.test')",
					"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (173, 'Teleservices export')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (40, 'Y', 1, 173, 0, 60, 1)",
					"insert into CONTACTTELESERVICES (CONTACT_ID, SR_NUMBER, TASK_ID, SUBJECT_EMAIL) values (80, 'SR8', 9008, 'SR8 towels missing')",
					"insert into TELESERVICESEXPORT (TELESERVICESEXPORT_ID, CONTACT_ID, CREATEDTIMESTAMP, NOTES, PLANT_ID, RESOLVED, STATUS)"
							+ " values (90, 80, systimestamp, 'Towels delivered again', 1, 'Y', 0)"}) {
				s.executeUpdate(sql);
			}
			// Rebuilds the settings list so the rows inserted over plain JDBC are read before the
			// process runs.
			AppServer.getInstance().buildSystemSettingsList();
			TestServer.runPlantProcess(40);
			assertEquals(1, greenMail.getReceivedMessages().length);
			assertEquals("SR8 towels missing", greenMail.getReceivedMessages()[0].getSubject());
			String body = String.valueOf(greenMail.getReceivedMessages()[0].getContent());
			assertTrue(body.contains("Towels delivered again"), body);
			// Fails if any absent value was written into the body as the text null.
			assertFalse(body.contains("null"), body);
			// Export row 90 moves from status 0 to 1 once its mail is sent.
			assertEquals(1, query(s, "select STATUS from TELESERVICESEXPORT where TELESERVICESEXPORT_ID = 90").getInt(1));
		} finally {
			// Stops the mail server even when an assertion above fails.
			greenMail.stop();
		}
	}

	/** A desk note that names the same e-mail ID twice confirms the export once: it stays confirmed. */
	@Test
	void emailIdNamedTwiceLeavesTheExportConfirmed() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(TeleservicesContactTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Export 91 starts at status 1.
			s.executeUpdate("insert into TELESERVICESEXPORT (TELESERVICESEXPORT_ID, CONTACT_ID, CREATEDTIMESTAMP, NOTES, PLANT_ID, RESOLVED, STATUS)"
					+ " values (91, 81, systimestamp, 'Sheets delivered', 1, 'Y', 1)");
			PlantProcess pp = new PlantProcess(1);
			Plant plant = new Plant(1);
			plant.setCode("P1");
			pp.setPlant(plant);
			TeleservicesImport teleservicesImport = new TeleservicesImport();
			teleservicesImport.setIncidentID(991);
			// The note names export 91 twice. The check below needs status 2 exactly, whichever
			// mention is handled first.
			teleservicesImport.setSrNoteDetails1Clean("Mail received EMAILID 91, see EMAILID 91");
			processIntoContacts(pp, teleservicesImport);
			assertEquals(2, query(s, "select STATUS from TELESERVICESEXPORT where TELESERVICESEXPORT_ID = 91").getInt(1));
		}
	}

	/** Turns the requests into contacts as the plant process does, in a transaction of the server session. */
	private static void processIntoContacts(PlantProcess pp, TeleservicesImport teleservicesImport) throws Exception {
		// Hands the given requests straight to the processing, skipping the read of unprocessed
		// rows. The transaction ends with true only when processing returns, while the nested
		// session ends in every case.
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			ContactTeleServicesProcessing processing = Main.getBean(ContactTeleServicesProcessing.class);
			processing.init(pp, new ScheduledProcessLogFile("TeleservicesContactTest", "", -1, -1));
			processing.processTeleservicesImportDataIntoContact(java.util.Arrays.asList(teleservicesImport));
			t.end(true);
		} finally {
			AppServer.endNestedSession();
		}
	}
}
