/*
 * Runs single plant processes of plant 1 on a test server whose database each test fills through
 * plain JDBC inserts, then checks the outcome in the database, in files, or in mail caught by a
 * local GreenMail SMTP server. The class setup starts the server and GreenMail, writes the plant,
 * its business unit and its mail, PDF and fax settings, and reloads the server cache so the
 * processes see them. Each test adds its own rows and settings and reloads the cache again when it
 * added settings. It then starts a process through run, which registers the process for plant 1
 * before running it.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import obvatia.TestServer;
import obvatia.bl.session.AppServer;

/**
 * Plant processes 1-80 run through the process runner on the plant's settings, each test a process
 * that stopped or did nothing because of a fault.
 */
class PlantProcessSweepATest {

	/**
	 * Shared by all tests of the class and started once, so getReceivedMessages holds every mail
	 * received since class setup, not only the current test's.
	 */
	private static GreenMail greenMail;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PlantProcessSweepATest.class);
		// The same free port goes to GreenMail and, through the MAILPORT setting below, to the
		// plant, so the processes send their mail to this server.
		int port = TestServer.freePort();
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("mailer", "secret");
		greenMail.start();
		// A file named after invoice 7026, which the fax test inserts, is placed in the folder
		// that PDFEXPORTPATH names before any process runs.
		Path pdfs = Files.createTempDirectory("pdf");
		Files.write(pdfs.resolve("Invoice_7026.pdf"), "invoice".getBytes());
		// The plant's language is looked up by code EN, so the LANGUAGE table must already hold
		// that row. The mail user and password match the GreenMail account set above.
		sql("insert into PLANT (PLANT_ID, CODE, NAME, LANGUAGE_ID) values (1, 'P1', 'Plant', (select LANGUAGE_ID from LANGUAGE where CODE = 'EN'))",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'SMTPSERVERNAME', '127.0.0.1')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'MAILPORT', '" + port + "')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'MAILUSERNAME', 'mailer')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (903, 1, 'MAILUSERPASSWORD', 'secret')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (904, 1, 'EMAILFROMADDRESS', 'billing@laundry.test')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (905, 1, 'PDFEXPORTPATH', '" + pdfs + "')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (906, 1, 'FAXEMAILDOMAIN', 'fax.test')");
		// Called after the inserts so that the server's cache holds the plant settings written
		// above. Tests that add settings of their own call it again before running their process.
		AppServer.getInstance().updateServerCacheAndProcess();
	}

	@AfterAll
	static void stop() {
		greenMail.stop();
		TestServer.stop();
	}

	/**
	 * Runs the statements in the given order on one connection, so a row may refer to one inserted
	 * earlier in the same call. The first statement that fails throws, and the statements after it
	 * are not run. JDBC connections commit each update by default, so the rows are in the database
	 * once this returns.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessSweepATest.class), "sa", ""); Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

	/**
	 * Writes a PROCESS row and an active PLANTPROCESS row of plant 1, both with the process number
	 * as ID, status 0 and frequency 1440, then runs that plant process. Because both IDs equal the
	 * process number, each process can be run only once per class: a second run(26) would insert
	 * the same IDs again.
	 */
	private static void run(int process) throws Exception {
		sql("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (" + process + ", 'P" + process + "')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (" + process + ", 'Y', 1, "
						+ process + ", 0, 1440, 1)");
		TestServer.runPlantProcess(process);
	}

	/** Process 26 faxes the invoice's PDF through the e-mail-to-fax gateway to the customer's fax number. */
	@Test
	void invoiceIsFaxedToTheCustomersFaxNumber() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, FAXNUMBER) values (26, 1026, 'Inn', 1, '+31 20-555 0126')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, SENDINVOICEBY)"
						+ " values (26, 26, 1, 7026, CURRENT_DATE, 1, 2)");
		run(26);
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals("+31205550126@fax.test", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}

	/** Process 53 sets the standard delivery amount of a customer of the plant to the average delivered on that day of the week. */
	@Test
	void standardDeliveryAmountBecomesTheAverageDelivered() throws Exception {
		// Two deliveries, of 4 and 6 pieces, were made on day 1, 14 and 7 days ago, to
		// distribution point 53 for product 53 in size 53. The standard amount for day 1 starts at
		// 10.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (53, 1053, 'Clinic', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (53, 53)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (53, 53, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (53, 53, 53, 53)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (53, 53)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID) values (53, 53, 53)",
				"insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (53, 53, 1, 10)",
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DAYNUMBER, DELIVERYDATE, AMOUNTDELIVERED)"
						+ " values (531, 53, 53, 53, 1, CURRENT_DATE - 14, 4)",
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DAYNUMBER, DELIVERYDATE, AMOUNTDELIVERED)"
						+ " values (532, 53, 53, 53, 1, CURRENT_DATE - 7, 6)");
		run(53);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessSweepATest.class), "sa", ""); Statement s = c.createStatement();
				java.sql.ResultSet rs = s.executeQuery("select AMOUNT from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYAMOUNT_ID = 53")) {
			rs.next();
			// The average (4 + 6) / 2 = 5 replaces the starting amount of 10.
			assertEquals(5, rs.getInt(1));
		}
	}

	/** Process 33 archives and removes the plant's scans older than its SCANRETAINMONTHS, the scan of an item put in circulation (process 12) too. */
	@Test
	void oldScansOfThePlantsItemsAreCleanedUp() throws Exception {
		// Item 33 of customer 33 carries status 830. The SCANRETAINMONTHS setting of 12 reaches
		// the server through the cache reload just below.
		sql("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (820, '20', 'UI')", "insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (830, '30', 'UI')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (33, 1033, 'Care home', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (33, 'GOWN')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (33, 'M')",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, TIMESTAMP) values (33, 33, current_timestamp)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, BUSINESSUNIT_ID, CUSTOMER_ID,"
						+ " STARTRENTFROM, PLANNEDDELIVERYDATE, TIMESTAMP) values (33, 33, 'GOWN0033', 33, 33, 2, 830, 1, 33, 4, CURRENT_DATE - 1, current_timestamp)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (933, 1, 'SCANRETAINMONTHS', '12')");
		AppServer.getInstance().updateServerCacheAndProcess();
		// Process 12 runs first so that item 33 has a scan for process 33 to age and clean up.
		run(12);
		// two years pass
		sql("update SCAN set SCANTIMESTAMP = SCANTIMESTAMP - 730 where UNIQUEITEM_LINK_ID = 33");
		// Moved back 730 days, the scan lies beyond the 12 retained months.
		run(33);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessSweepATest.class), "sa", ""); Statement s = c.createStatement();
				java.sql.ResultSet rs = s.executeQuery("select (select count(*) from SCAN where UNIQUEITEM_LINK_ID = 33),"
						+ " (select count(*) from SCANHISTORY where UNIQUEITEM_LINK_ID = 33) from DUAL")) {
			rs.next();
			// Both counts are joined in one string, so a failure shows them together: 0 scans
			// left, and 1 row in SCANHISTORY.
			assertEquals("0 1", rs.getInt(1) + " " + rs.getInt(2));
		}
	}

	/** Process 52 archives the PDF of the plant's invoice of the day in the Docuware folder, with its index. */
	@Test
	void invoiceOfTheDayIsArchivedForDocuware() throws Exception {
		// A fresh folder becomes the plant's export folder setting, which process 52 reads after
		// the cache reload below.
		Path folder = Files.createTempDirectory("docuware");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (52, 1052, 'Hotel', 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE) values (52, 52, 1, 7052, CURRENT_DATE, 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (952, 1, 'DOCUWAREEXPORTFOLDER', '" + folder + "')");
		AppServer.getInstance().updateServerCacheAndProcess();
		run(52);
		// The PDF is named after invoice number 7052.
		assertEquals(true, Files.exists(folder.resolve("Invoice_7052.pdf")));
		try (java.util.stream.Stream<Path> files = Files.list(folder)) {
			// Some index file must hold this invoice's line: the file name, invoice number 7052,
			// today's date as LocalDate prints it (year-month-day), and customer number 1052. The
			// date matches because the invoice was inserted with CURRENT_DATE. A file that cannot
			// be read counts as not matching.
			assertEquals(true, files.filter(f -> f.getFileName().toString().startsWith("DOCUWAREINDEX_")).anyMatch(f -> {
				try {
					return Files.readString(f).contains("Invoice_7052.pdf;7052;" + java.time.LocalDate.now() + ";1052;");
				} catch (java.io.IOException e) {
					return false;
				}
			}));
		}
	}

	/** Process 17 writes the line cards of the active wearers of the plant's customers, not those of another plant. */
	@Test
	void lineCardsListThePlantsWearers() throws Exception {
		Path folder = Files.createTempDirectory("linecards");
		// Plant 2, through business unit 2, holds customer 172 and its wearer Bob Jones, who must
		// stay out of plant 1's line cards.
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (2, 'P2', 'Other plant')", "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'BU2', 2)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (171, 1171, 'Plant 1 hospital', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (172, 1172, 'Plant 2 hospital', 2)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (171, 171, 1, 'Ann Smith')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (172, 172, 2, 'Bob Jones')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (917, 1, 'LINECARDSFOLDER', '" + folder + "')");
		AppServer.getInstance().updateServerCacheAndProcess();
		run(17);
		try (java.util.stream.Stream<Path> files = Files.list(folder)) {
			// The fresh folder is expected to hold a single file, which findFirst reads. Its only
			// line is Ann Smith's, so Bob Jones of plant 2 is absent.
			assertEquals("171;1;Ann Smith", Files.readString(files.findFirst().get()).trim());
		}
	}
}
