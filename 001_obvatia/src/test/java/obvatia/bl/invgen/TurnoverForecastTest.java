/*
 * Tests two plant jobs on the shared invoicing data. The first is a turnover forecast for week 10
 * of 2026 over two delivery notes of customer 701, which is checked to leave no invoiced notes and
 * no invoice headers. The second is plant process 87, which is checked to write one revenue growth
 * row for the customer. The weekly invoice frequency set in start puts the customer's notes into
 * weekly invoice periods for the forecast.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/**
 * The turnover forecast of a plant simulates the invoices of its business units' customers
 * for the weeks and stores nothing: the delivery notes it reads stay uninvoiced.
 */
class TurnoverForecastTest {

	/**
	 * Gives this test class a database of its own.
	 */
	private static final String URL = TestServer.dbUrl(TurnoverForecastTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(TurnoverForecastTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			// Frequency 71 is weekly, not monthly. Customer 701 from InvoicingData is switched to
			// it.
			s.executeUpdate("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY, WEEKLY) values (71, 1, 'N', 'Y')");
			s.executeUpdate("update CUSTOMER set INVOICEFREQUENCY_ID = 71 where CUSTOMER_ID = 701");
			// week 10 of 2026
			InvoicingData.insertDeliveryNote(s, 41, "2026-03-02", 0, 0);
			// Both notes (the Monday and Wednesday of the same week) fall inside the one forecast
			// week.
			InvoicingData.insertDeliveryNote(s, 43, "2026-03-04", 0, 0);
		}
		// Starts the session after all rows are inserted.
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void forecastLeavesTheNotesItReads() throws Exception {
		// Arguments are plant 1, year 2026, and week 10 to week 10, covering both delivery notes.
		Main.getBean(ApplicationAccessService.class).generateTurnoverForecast(new Plant(1), 2026, 10, 10, false);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select (select count(*) from PACKINGNOTE where INVOICED = 'Y'), (select count(*) from INVOICEHEADER) from DUAL")) {
			rs.next();
			// No packing note is marked invoiced, so the notes stay available for real invoicing.
			assertEquals(0, rs.getInt(1));
			// No invoice header is stored at all, although the forecast priced the customer's
			// notes.
			assertEquals(0, rs.getInt(2));
		}
	}

	/** Process 87 works out the revenue growth of the customers of the plant's business units. */
	@Test
	void revenueGrowthIsWorkedOutForThePlantsCustomers() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (87, 'Revenue growth')");
			// runPlantProcess takes the PLANTPROCESS_ID, so the plant process row gets id 87 to
			// match the process it runs.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (87, 'Y', 1, 87, 0, 1440, 1)");
		}
		TestServer.runPlantProcess(87);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from REVENUEGROWTH where CUSTOMER_ID = 701 and PLANTPROCESS_ID = 87")) {
			rs.next();
			// One row for customer 701, tied to plant process 87.
			assertEquals(1, rs.getInt(1));
		}
	}
}
