/*
 * Sets up plant 1 with a due process 69, a DW import folder in a temporary directory and the
 * master data the delivery-note generator needs. The test then drops one three-line delivery file
 * into the folder and runs the process once. Every check reads the database through its own
 * connection: the scans and the single note built from the two known products, the log line of the
 * refused product, and the file moved under processed.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.session.AppServer;

/**
 * Plant process 69: the DW system's delivery files that came in since the last run become delivery
 * scans and, through the delivery-note generator, today's processed delivery notes; a line naming
 * an unknown product is refused into the run's log.
 */
class DWImportTest {

	/**
	 * One database URL per test class, shared by the setup and every query of the test.
	 */
	private static final String URL = TestServer.dbUrl(DWImportTest.class);
	/**
	 * Created once in start and read by the test, which writes its delivery file into it.
	 */
	private static File folder;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(DWImportTest.class);
		folder = Files.createTempDirectory("dwimport").toFile();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			PackingNoteGenerationTest.insertRouteWithCustomer(s);
			s.executeUpdate("update PLANT set LANGUAGE_ID = (select LANGUAGE_ID from LANGUAGE where CODE = 'EN') where PLANT_ID = 1");
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)");
			s.executeUpdate("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = 71");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (11, 'TOWEL')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '30', 'PN')");
			s.executeUpdate("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION) values (5, 1, 'FLAT', 'Flat linen')");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (69, 'DW import')");
			// The last run lies far in the past and the frequency is 60, so the process counts as
			// due and the file counts as arriving after the last run.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID, LASTRUN)"
					+ " values (69, 'Y', 1, 69, 0, 60, 1, timestamp '2020-01-01 00:00:00')");
			// Points the import at the temporary folder; the absolute path is spliced into the SQL
			// string as a literal.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9001, 1, 'DWIMPORTFOLDER', '"
					+ folder.getAbsolutePath() + "')");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9002, 1, 'PROCESSLOGDESTINATION', '0')");
		}
		// The rows above went in over plain JDBC, so the server cache is refreshed before the
		// process reads its settings.
		AppServer.getInstance().updateServerCacheAndProcess();
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	private static String text(String sql) throws Exception {
		return DeliveryData.text(URL, sql);
	}

	@Test
	void deliveredLinesBecomeADeliveryNoteAndAnUnknownProductIsRefused() throws Exception {
		// Three lines of customer 5001: SHEET 3 and TOWEL 2 name known products and NAPKIN does
		// not, so only two lines can be delivered.
		Files.write(new File(folder, "DW_1.csv").toPath(), ("CUSTOMER;DISTRIBUTIONPOINT;PRODUCT;SIZE;QUANTITY\n5001;1;SHEET;STD;3\n5001;1;TOWEL;STD;2\n"
				+ "5001;1;NAPKIN;STD;4\n").getBytes());
		TestServer.runPlantProcess(69);

		assertEquals("1", text("select count(distinct PACKINGNOTE_ID) from DELIVERYSCAN"));
		// One scan per delivered piece: 3 sheets plus 2 towels give 5 scans on the note, and the 4
		// napkins give none.
		assertEquals("5", text("select count(*) from DELIVERYSCAN where PACKINGNOTE_ID is not null"));
		String note = text("select max(PACKINGNOTE_ID) from DELIVERYSCAN");
		assertEquals("71 73 30", text("select N.CUSTOMER_ID || ' ' || N.DISTRIBUTIONPOINT_ID || ' ' || S.CODE from PACKINGNOTE N"
				+ " join STATUS S on S.STATUS_ID = N.STATUS_ID where N.PACKINGNOTE_ID = " + note));
		// The lines are ordered by product id, so product 10 with 3 comes before TOWEL, product
		// 11, with 2.
		assertEquals("10:3 11:2", text("select listagg(PRODUCT_ID || ':' || DELIVEREDAMOUNT, ' ') within group (order by PRODUCT_ID) from PACKINGNOTELINE"
				+ " where PACKINGNOTE_ID = " + note));
		// The refused line is logged with priority 3, and its message ends with the raw csv line.
		assertEquals("1", text("select count(*) from ABSLOGPROCESSJOBLINE where PRIORITY = 3 and MESSAGE like 'Line refused%NAPKIN;STD;4'"));
		// After the run, the processed subfolder holds exactly the one imported file.
		assertEquals("1", String.valueOf(new File(folder, "processed").list().length));
	}
}
