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

import obvatia.TestServer;
import obvatia.bl.session.AppServer;

/**
 * Plant processes from 81 upward (job 21) run through the process runner on a fresh database with
 * the plant settings a user sets for them: process 108 exports the plant's invoices of the last
 * day as PDF files with an index of them in the plant's PDFEXPORTPATH.
 */
class PlantProcessSweepBTest {

	private static Path home;

	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("sweepb");
		TestServer.start(PlantProcessSweepBTest.class);
		sql("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into WORKSTATION (WORKSTATION_ID, CODE, ACTIVE, BUSINESSUNIT_ID, PLANT_ID) values (1, 'WS1', 1, 1, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (5, 1005, 'Spa', 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, INVOICEDATE) values (700, 7001, 5, 1, sysdate - 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9501, 1, 'PDFEXPORTPATH', '" + home.resolve("pdf") + "')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (108, 'Export invoices to PDF')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (108, 'Y', 1, 108, 0, 1440, 1)");
		Files.createDirectories(home.resolve("pdf"));
		AppServer.getInstance().buildSystemSettingsList();
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessSweepBTest.class), "sa", "");
				Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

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
		assertEquals(2, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 108")).intValue());
		assertTrue(Files.exists(home.resolve("pdf").resolve("Invoice_7001.pdf")));
		try (Stream<Path> files = Files.list(home.resolve("pdf"))) {
			Path index = files.filter(f -> f.getFileName().toString().startsWith("PDFINDEX_")).findFirst().get();
			assertTrue(Files.readString(index).contains("Invoice_7001.pdf;7001;"));
			assertTrue(Files.readString(index).contains(";1005;"), Files.readString(index));
		}
	}
}
