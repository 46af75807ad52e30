/*
 * Runs the garment dispenser plant processes end to end against a test database. The one-time
 * setup inserts a plant, two import plant processes (19 and 96) with their folder settings,
 * dispenser customers, wearers, products and transactions. Each test then writes an input file
 * into a temporary folder, runs a plant process and checks the rows it leaves behind. All tests
 * share one database and one temporary folder, so rows and files added by one test stay for the
 * rest. Tests that need extra data insert it under fresh ids, and the one that changes a shared
 * row puts it back in a finally block.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStay;

/**
 * The standard garment dispenser interface books the dispenser's 'processlog' file of a
 * customer: each line updates the transaction sent to the dispenser, transactions the log does not
 * confirm are marked as not imported, and the file is moved to Processed.
 */
class GarmentDispenserImportTest {

	/**
	 * Each test class gets its own database URL from TestServer. The setup and every helper query
	 * below connect through it as user sa with an empty password.
	 */
	private static final String URL = TestServer.dbUrl(GarmentDispenserImportTest.class);
	/**
	 * This is the root of every import folder used here. Subfolders named by customer number
	 * (5001, 5003) hold the dispenser files, and the subfolder lct holds the answer files for
	 * process 96. It is shared by all tests, so files written by one test stay there for the
	 * others.
	 */
	private static File folder;

	@BeforeAll
	static void start() throws Exception {
		// The server must be started before the JDBC inserts below, because they go to the
		// database at URL.
		TestServer.start(GarmentDispenserImportTest.class);
		// A fresh temporary directory gives each run an empty import folder. Its absolute path is
		// then stored in the GDIMPORTFOLDER setting.
		folder = Files.createTempDirectory("gdimport").toFile();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME, LANGUAGE_ID) values (1, 'P1', 'Plant', (select LANGUAGE_ID from LANGUAGE where CODE = 'EN'))");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (19, 'Garment dispenser import')");
			// Plant process 19 is active for plant 1 and bound to process 19. The tests start it
			// by that id through ApplicationAccessMgr.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (19, 'Y', 1, 19, 0, 60, 1)");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9001, 1, 'GDIMPORTFOLDER', '"
					+ folder.getAbsolutePath() + "')");
			// Each code becomes STATUS_ID "9" + code. For example, "20" gives 920, the status the
			// transactions below start in, and "50" gives 950.
			for (String code : new String[] { "20", "30", "40", "50", "60" }) {
				s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (9" + code + ", '" + code + "', 'GD')");
			}
			// The customer number 5001 is the name of the subfolder the first test writes its
			// processlog file into.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, BUSINESSUNIT_ID) values (71, 5001, 'Dispenser site', 1)");
			s.executeUpdate("insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID, CUSTOMER_ID, INTERFACEI) values (72, 71, 5)");
			// Transactions 801 and 802 both start at status 920 (code 20). The first test's log
			// names only 801, so 802 is the one expected to end at code 60.
			s.executeUpdate("insert into GDTRANSACTION (GDTRANSACTION_ID, CUSTOMER_LINK_ID, STATUS_ID, BUSINESSUNIT_ID, GDTRANSACTIONTYPE) values (801, 71, 920, 1, 1)");
			s.executeUpdate("insert into GDTRANSACTION (GDTRANSACTION_ID, CUSTOMER_LINK_ID, STATUS_ID, BUSINESSUNIT_ID, GDTRANSACTIONTYPE) values (802, 71, 920, 1, 1)");
			// a second dispenser site that sends new wearers, with a department, a dispenser and a wearer function
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, BUSINESSUNIT_ID, DEFAULTBUSINESSUNIT_ID) values (91, 5003, 'Ward site', 1, 1)");
			// With IMPORTWEARERTRANS set to Y, customer 91 takes wearer lines from its gd2abs
			// files. The new-wearer test relies on this.
			s.executeUpdate("insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID, CUSTOMER_ID, INTERFACEI, IMPORTWEARERTRANS) values (92, 91, 5, 'Y')");
			// Dispenser code U1 is the value the gd2abs wearer lines carry in their dispenser
			// field. The tests expect it to resolve to dispenser 93.
			s.executeUpdate("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CUSTOMER_ID, CODE, INTERFACEI) values (93, 91, 'U1', 5)");
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (94, 91, 1, 'Ward', 'Y')");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (95, 94)");
			// The export code N1 is what the new-wearer line sends. The test expects it to map
			// back to function 96.
			s.executeUpdate("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CUSTOMER_ID, CODE, EXPORTGDCODE) values (96, 91, 'NURSE', 'N1')");
			// the ward site also issues garments (reason code, ID codes of 6 characters) to its wearer 4712 of the dispenser
			s.executeUpdate("update CUSTOMERGARMENTDISPENSER set IMPORTGARMTRANS = 'Y', IMPORTREASONCODE_ID = 978, IMPORTIDCODELENGTH = 6 where CUSTOMERGARMENTDISPENSER_ID = 92");
			// Garment issues for customer 91 are booked under reason code 978. The ID code length
			// of 6 set just above is what shortens 0000GD0501 to GD0501 in the issue test.
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE) values (978, 'GD')");
			// Grade 977 is the only quality grade and is marked NEWGARMENT Y. The issue test
			// expects new garments to get it, and the refused-issue test switches that flag off.
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (977, 'NEW', 1, 'Y', 'N')");
			// The issue test expects an issued garment's status code to be 30. This row is a
			// UI-type status with that code.
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (9130, '30', 'UI')");
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (9110, 1, 10)");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE, DATEINACTIVE) values (971, 91, 4712, 'Smith',"
					+ " DATE '2000-01-01', DATE '2099-12-31')");
			// This employment (wearer 4712, distribution point 95, dispenser 93) is the one whose
			// inventory the issue tests expect the new garments on.
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, GARMENTDISPENSER_ID) values (972, 971, 1, 95, 93)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (973, 'COAT', 2, 'Y')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (974, 'L')");
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (973, 974, 1)");
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (975, 'F')");
			// Customer 91 rents COAT in size L with finishing F from 2000 onward. The issue line
			// for COAT depends on this row.
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (976, 91, 973, 974, 975, DATE '2000-01-01')");
			// the LCT system's customer, two of its transactions exported to LCT and one answered already, the answer folder
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (96, 'LCT transactions import')");
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (96, 'Y', 1, 96, 0, 60, 1)");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9002, 1, 'LCTIMPORTFOLDER', '"
					+ new File(folder, "lct").getAbsolutePath() + "')");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9003, 1, 'PROCESSLOGDESTINATION', '0')");
			// Customer 81 owns the transactions answered by process 96.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, BUSINESSUNIT_ID) values (81, 5002, 'Airline', 'KLM', 1)");
			// Ids 811 to 813 start at status 920 (code 20), except 813, which starts at 950 (code
			// 50). The LCT test then expects 811 and 812 to be booked and 813 to be refused.
			for (int id = 811; id <= 813; id++) {
				s.executeUpdate("insert into GDTRANSACTION (GDTRANSACTION_ID, CUSTOMER_LINK_ID, STATUS_ID, BUSINESSUNIT_ID, GDTRANSACTIONTYPE) values (" + id + ", 81, "
						+ (id == 813 ? 950 : 920) + ", 1, 1)");
			}
		}
		// This runs after all rows are committed, so the session sees the complete setup.
		GarmentData.startSession();
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	/**
	 * This runs one query against the test database and returns its result as text. The assertions
	 * compare that text with strings.
	 */
	private static String text(String sql) throws Exception {
		return GarmentData.text(URL, sql);
	}

	@Test
	void processLogLinesUpdateTheTransactionsAndTheFileIsMovedToProcessed() throws Exception {
		// The subfolder is named by customer 71's number 5001.
		File customerFolder = new File(folder, "5001");
		customerFolder.mkdirs();
		// The first line books transaction 801 with priority 2, message E7 and field index 3. The
		// second line names transaction 999, which does not exist, so it counts as the one
		// rejected line.
		Files.write(new File(customerFolder, "processlog_1.txt").toPath(), "801;x;2;E7;3;Size not in dispenser\r\n999;x;2;E7;3;Unknown transaction\r\n".getBytes());
		// The run handles every file present in the folders at this moment. Files left by other
		// tests in the same folders are read as well.
		Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(19), false);

		assertEquals("2", text("select PRIORITY from GDTRANSACTION where GDTRANSACTION_ID = 801"));
		assertEquals("50", text("select S.CODE from GDTRANSACTION T join STATUS S on S.STATUS_ID = T.STATUS_ID where T.GDTRANSACTION_ID = 801"));
		assertEquals("3", text("select FIELDINDEX from GDTRANSACTION where GDTRANSACTION_ID = 801"));
		assertEquals("Size not in dispenser", text("select M.MESSAGE from GDTRANSACTION T join GARMENTDISPENSERMESSAGE M"
				+ " on M.GARMENTDISPENSERMESSAGE_ID = T.GARMENTDISPENSERMESSAGE_ID where T.GDTRANSACTION_ID = 801 and M.CODE = 'E7'"));
		// Transaction 802 is absent from the log, so the run is expected to leave it at code 60.
		assertEquals("60", text("select S.CODE from GDTRANSACTION T join STATUS S on S.STATUS_ID = T.STATUS_ID where T.GDTRANSACTION_ID = 802"));
		String[] processed = new File(customerFolder, "Processed").list();
		assertEquals(1, processed.length);
		// The passed file name is kept with a suffix after processlog_1_ and the extension .OK.
		// The name is passed as the failure message.
		assertTrue(processed[0].startsWith("processlog_1_") && processed[0].endsWith(".OK"), processed[0]);
		// Only plain files are counted, so the Processed subfolder itself does not count. The
		// customer folder must hold no file after the run.
		assertEquals(0, customerFolder.listFiles(File::isFile).length);
		// the run's log rows in the database count the booked and the rejected line
		assertEquals("1", text("select count(*) from ABSLOGPROCESSJOBLINE where MESSAGE = '1 lines imported, 1 lines rejected'"));
	}

	/**
	 * Plant process 96 books the LCT system's answers on the LCT customer's transactions exported to
	 * it (status 50 for priority 2, else 40, with message and remark); a line of a transaction not
	 * exported to it is refused into the run's log.
	 */
	@Test
	void lctAnswersAreBookedOnTheTransactionsExportedToLct() throws Exception {
		File lct = new File(folder, "lct");
		lct.mkdirs();
		// The header line names the fields. For transaction 811, priority 2 with message L1 and a
		// remark gives code 50. Transaction 812 gets priority 1 with empty fields, which gives
		// code 40. Transaction 813 was already at code 50 before the run.
		Files.write(new File(lct, "LCT_1.csv").toPath(), ("TRANSACTION;PRIORITY;MESSAGE;FIELDINDEX;REMARK\n811;2;L1;;Size missing\n812;1;;;\n"
				+ "813;1;;;\n").getBytes());
		// Process 96 is started through TestServer rather than through ApplicationAccessMgr as
		// process 19 is.
		TestServer.runPlantProcess(96);

		assertEquals("50 2 Size missing", text("select S.CODE || ' ' || T.PRIORITY || ' ' || M.MESSAGE from GDTRANSACTION T join STATUS S on S.STATUS_ID = T.STATUS_ID"
				+ " join GARMENTDISPENSERMESSAGE M on M.GARMENTDISPENSERMESSAGE_ID = T.GARMENTDISPENSERMESSAGE_ID where T.GDTRANSACTION_ID = 811 and M.CODE = 'L1'"));
		assertEquals("40 1", text("select S.CODE || ' ' || T.PRIORITY from GDTRANSACTION T join STATUS S on S.STATUS_ID = T.STATUS_ID where T.GDTRANSACTION_ID = 812"));
		// The status stays 50 because the line for 813 is refused rather than booked.
		assertEquals("50", text("select S.CODE || T.PRIORITY from GDTRANSACTION T join STATUS S on S.STATUS_ID = T.STATUS_ID where T.GDTRANSACTION_ID = 813"));
		// The refused line is logged at priority 3, with the raw line text at the end of the
		// message.
		assertEquals("1", text("select count(*) from ABSLOGPROCESSJOBLINE where PRIORITY = 3 and MESSAGE like 'Line refused%813;1;;;'"));
	}

	/** A dispenser's gd2abs file adds a wearer with the function the dispenser names by its export code. */
	@Test
	void aNewWearerOfTheDispenserGetsTheFunctionOfItsExportCode() throws Exception {
		File customerFolder = new File(folder, "5003");
		customerFolder.mkdirs();
		// This line adds wearer 4711 with dispenser U1 and function code N1. The expected
		// distribution point 95 is the only one of department 94, which belongs to customer 91.
		Files.write(new File(customerFolder, "gd2abs_1.txt").toPath(), "30;x;x;4711;Miller;U1;1;1;C-1;Ann;1;;;;2;N1\r\n".getBytes());
		Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(19), false);

		assertEquals("96 95 93", text("select E.WEARERFUNCTION_ID || ' ' || E.DISTRIBUTIONPOINT_ID || ' ' || E.GARMENTDISPENSER_ID from WEAREREMPLOYMENT E"
				+ " join WEARER W on W.WEARER_ID = E.WEARER_ID where W.CUSTOMER_ID = 91 and W.WEARERNUMBER = 4711"));
	}

	/**
	 * A dispenser's change line ending wearer 4713 in 2030 ends its lines that ran as long as the wearer; its line
	 * ended in 2020 keeps its own dates.
	 */
	@Test
	void aChangedWearerEndLeavesALineEndedBeforeAsItWas() throws Exception {
		// Wearer 4713 gets its own employment 9802 and two inventory lines: 9811 runs to 2099, the
		// wearer's own end, and 9812 already ended in 2020.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE, DATEINACTIVE) values (9801, 91, 4713, 'Jones',"
					+ " DATE '2000-01-01', DATE '2099-12-31')");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, GARMENTDISPENSER_ID) values (9802, 9801, 1, 95, 93)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, DATEINACTIVE)"
					+ " values (9811, 9802, 973, 974, DATE '2000-01-01', DATE '2099-12-31')");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, DATEINACTIVE)"
					+ " values (9812, 9802, 973, 974, DATE '2019-01-01', DATE '2020-06-30')");
		}
		File customerFolder = new File(folder, "5003");
		customerFolder.mkdirs();
		// This change line carries the dates 20000101 and 20301231. After the run, 9811 should end
		// on 2030-12-31 and 9812 should keep both its dates.
		Files.write(new File(customerFolder, "gd2abs_5.txt").toPath(), "32;x;x;4713;Jones;U1;1;1;C-2;Bob;;;20000101;20301231;;\r\n".getBytes());
		Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(19), false);

		assertEquals("9811 2000-01-01 2030-12-31, 9812 2019-01-01 2020-06-30", text("select listagg(WEARERINVENTORY_ID || ' ' || to_char(DATEACTIVE, 'YYYY-MM-DD')"
				+ " || ' ' || to_char(DATEINACTIVE, 'YYYY-MM-DD'), ', ') within group (order by WEARERINVENTORY_ID) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = 9802"));
	}

	/** A dispenser's issue line for a new ID code makes the garment on the wearer's inventory, with an issue history. */
	@Test
	void anIssueLineOfANewIDCodeMakesTheGarmentOfTheWearer() throws Exception {
		File customerFolder = new File(folder, "5003");
		customerFolder.mkdirs();
		// Moving the sequence on first means a fixed info that took its id from this sequence
		// would not match the garment's id. The lookup at the end of the test would then find no
		// row.
		text("select UNIQUEITEMFIXEDINFO_SEQ.nextval from dual"); // a database where the fixed infos' own sequence has moved on
		// The 10-character ID code 0000GD0501 is cut to its last 6 characters, GD0501, as set by
		// IMPORTIDCODELENGTH. The line issues a COAT in size L to wearer 4712.
		Files.write(new File(customerFolder, "gd2abs_2.txt").toPath(), "50;x;0000GD0501;;;COAT;L;;4712;;1;20260101;3\r\n".getBytes());
		Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(19), false);

		// Product 973 and size 974 are COAT and L. Status code 30 is the UI status inserted in the
		// setup. The inventory must belong to employment 972.
		assertEquals("2 30 973 974", text("select U.POOLITEM || ' ' || S.CODE || ' ' || U.PRODUCT_ID || ' ' || U.SIZEDEFINITION_ID from UNIQUEITEM U"
				+ " join STATUS S on S.STATUS_ID = U.STATUS_ID join UNIQUEITEMNONPOOL N on N.UNIQUEITEM_ID = U.UNIQUEITEM_ID"
				+ " join WEARERINVENTORY I on I.WEARERINVENTORY_ID = N.WEARERINVENTORY_ID and I.WEAREREMPLOYMENT_ID = 972 where U.PRIMARYID = 'GD0501'"));
		assertEquals("1", text("select count(*) from ISSUEHISTORY H join UNIQUEITEM U on U.UNIQUEITEM_ID = H.UNIQUEITEM_LINK_ID where U.PRIMARYID = 'GD0501'"));
		// moving the garment to (the highest wearer of) a customer loads its fixed info by the garment's id
		long id = Long.parseLong(text("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = 'GD0501'"));
		// The garment is moved to customer 91, which is its own customer. This exercises the
		// fixed-info load without changing customers.
		Main.getBean(obvatia.bl.scan.ScanProcedures.class).moveGarmentToAnotherCustomer(id, 91, true);
		// Grade 977 is expected because it is the only grade that allows new garments.
		assertEquals("977", text("select F.QUALITYGRADE_ID from UNIQUEITEMFIXEDINFO F where F.UNIQUEITEMFIXEDINFO_ID = " + id));
	}

	/**
	 * An issue line without the number of washings (the last field empty) issues the garment too; the
	 * wearer's new inventory of the product then holds that one garment at most.
	 */
	@Test
	void anIssueLineWithoutWashingsMakesTheGarmentOnANewInventoryOfOne() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (983, 'SMOCK', 2, 'Y')");
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (983, 974, 1)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (986, 91, 983, 974, 975, DATE '2000-01-01')");
		}
		File customerFolder = new File(folder, "5003");
		customerFolder.mkdirs();
		// SMOCK has its own product list row, so this issue creates a new inventory line rather
		// than reusing the COAT one.
		Files.write(new File(customerFolder, "gd2abs_3.txt").toPath(), "50;x;0000GD0601;;;SMOCK;L;;4712;;1;20260101;\r\n".getBytes());
		Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(19), false);

		// Both values are expected to be 1: the inventory holds exactly this garment, and its
		// maximum inventory is 1.
		assertEquals("1 1", text("select count(*) || ' ' || max(I.MAXINVENTORY) from UNIQUEITEM U join UNIQUEITEMNONPOOL N on N.UNIQUEITEM_ID = U.UNIQUEITEM_ID"
				+ " join WEARERINVENTORY I on I.WEARERINVENTORY_ID = N.WEARERINVENTORY_ID and I.WEAREREMPLOYMENT_ID = 972 and I.PRODUCT_ID = 983 where U.PRIMARYID = 'GD0601'"));
	}

	/** An issue line refused for want of a quality grade for new garments leaves the wearer without a new inventory of the product. */
	@Test
	void anIssueLineRefusedForWantOfAGradeMakesNoInventory() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (993, 'APRON', 2, 'Y')");
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (993, 974, 1)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (996, 91, 993, 974, 975, DATE '2000-01-01')");
			// With NEWGARMENT set to N, no quality grade fits a new garment, so the APRON issue
			// has no grade to use.
			s.executeUpdate("update QUALITYGRADE set NEWGARMENT = 'N' where QUALITYGRADE_ID = 977");
		}
		File customerFolder = new File(folder, "5003");
		customerFolder.mkdirs();
		Files.write(new File(customerFolder, "gd2abs_4.txt").toPath(), "50;x;0000GD0701;;;APRON;L;;4712;;1;20260101;3\r\n".getBytes());
		// The run may throw when the line is refused. The finally block restores the grade either
		// way, so later issue tests still find a grade for new garments.
		try {
			Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(19), false);
		} finally {
			try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
				s.executeUpdate("update QUALITYGRADE set NEWGARMENT = 'Y' where QUALITYGRADE_ID = 977");
			}
		}

		// Because the issue was refused, no inventory line for APRON (product 993) may be left on
		// employment 972.
		assertEquals("0", text("select count(*) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = 972 and PRODUCT_ID = 993"));
	}

	/** A stay number kept for the dispenser's interface type and for any interface: the interface type's own stay is used. */
	@Test
	void theStayOfTheInterfaceTypeGoesBeforeTheStayForAnyInterface() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Stays 9170 and 9171 share stay number 70. Only 9171 is tied to interface type 5, the
			// type of dispenser 93.
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (9170, 1, 70)");
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR, INTERFACETYPE) values (9171, 1, 70, 5)");
		}
		// The lookup only reads, and the transaction is ended in finally so it is closed even when
		// the assertion fails.
		Transaction t = Transaction.begin();
		try {
			assertEquals(9171, Main.getBean(IPDStay.class).getStayID(70, 5));
		} finally {
			t.end(false);
		}
	}
}
