/*
 * Checks that the direct US sample generator makes one sample invoice for route control 1000 and
 * leaves the route's delivery note uninvoiced, so that the real direct generator can still invoice
 * it afterwards. Setup links customer 701 to the route control through route stop 31, stop 32 and
 * delivery note 41, and creates the consignment number sequence. It also attaches a 10 % special
 * charge to the wash line type. The single test runs the sample generator twice and then the real
 * one, reading the results back over plain JDBC on the same URL.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.AppServer;

/**
 * Direct invoice preview: the sample invoice of a route control's customer (of the customer range) is made
 * once, of invoice type 9 and numbered from the sample sequence, leaves its delivery note to invoice,
 * and does not keep the real invoice of the route control from being made; both carry the
 * customer's percentage special charge on their wash line.
 */
class InvoiceGeneratorSampleDirectUSTest {

	/**
	 * Setup inserts and the assertions both connect to this URL, so they see the same test
	 * database.
	 */
	private static final String URL = TestServer.dbUrl(InvoiceGeneratorSampleDirectUSTest.class);

	@BeforeAll
	static void start() throws Exception {
		// The database at URL is reached through the server, so the server is started before the
		// connection below is opened.
		TestServer.start(InvoiceGeneratorSampleDirectUSTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)");
			// Route control 1000 is the one handed to both generators; the stop and delivery note
			// below tie customer 701's delivery to it.
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 4, 0)");
			s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DATEACTIVE, SORTSEQUENCE, STOPNUMBER) values (31, 1, 701, date '2026-01-01', 1, 1)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (32, 1000, 31, 701, 1, 0)");
			// Delivery note 41 on route control 1000 and stop 32: 10 pieces at the wash price of
			// 1.50 give a wash line of 15.00.
			InvoicingData.insertDeliveryNote(s, 41, "2026-03-02", 1000, 32);
			// The real invoice is expected to take its number from this sequence, so its first
			// value, 5001, is asserted at the end.
			s.executeUpdate("create sequence SEQ_CONSIGNMENT_BU1 start with 5001");
			// a surcharge of 10 % on the wash lines (15.00): 1.50
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (16, 'Special charges', 16, 'N')");
			s.executeUpdate("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, NEWPERCENTAGE) values (61, 'SUR', 'N', 0, 10)");
			s.executeUpdate("insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (701, 61, 1)");
			// Linking charge 61 to line type 2, the wash line type from InvoicingData, makes the
			// wash lines the base of the surcharge.
			s.executeUpdate("insert into INVOICELINETYPECHARGE (INVOICELINETYPE_ID, SPECIALCHARGE_ID) values (2, 61)");
		}
		// The session is opened only after the data is inserted and is closed in stop() with
		// endNestedSession.
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void sampleOnceThenRealInvoice() throws Exception {
		InvoiceParametersForDirectDTO params = new InvoiceParametersForDirectDTO();
		// The range 700 to 799 takes in customer 701, the only customer in the data.
		params.setMinCustomerNo(700);
		params.setMaxCustomerNo(799);
		Main.getBean(InvoiceGeneratorSampleDirectUS.class).doGenerate(List.of(new RouteControl(1000)), params);
		// A second run for the same route control must not add a second sample, so the count below
		// stays 1.
		Main.getBean(InvoiceGeneratorSampleDirectUS.class).doGenerate(List.of(new RouteControl(1000)), params);

		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			try (ResultSet rs = s.executeQuery("select count(*), max(INVOICENUMBER), max(TOTALAMOUNTEXCLVAT) from INVOICEHEADER where INVOICETYPE = 9")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
				// The sample is numbered 1, not 5001, so it does not draw from the consignment
				// sequence.
				assertEquals(1, rs.getLong(2));
				// 15.00 wash plus 10 % surcharge of 1.50 gives 16.50.
				assertEquals(16.5, rs.getDouble(3));
			}
			try (ResultSet rs = s.executeQuery("select NVL(INVOICED, 'N') from PACKINGNOTE where PACKINGNOTE_ID = 41")) {
				rs.next();
				// NVL turns a null INVOICED into 'N', so the note counts as uninvoiced whether the
				// column was left null or set to 'N'.
				assertEquals("N", rs.getString(1));
			}
			Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1000)), new InvoiceParametersForDirectDTO());
			// NVL puts rows with a null INVOICETYPE among the non-sample invoices.
			try (ResultSet rs = s.executeQuery("select INVOICENUMBER, TOTALAMOUNTEXCLVAT from INVOICEHEADER where NVL(INVOICETYPE, 0) <> 9")) {
				rs.next();
				// 5001 shows the real invoice took the first value of the sequence, which the
				// sample never used.
				assertEquals(5001, rs.getLong(1));
				assertEquals(16.5, rs.getDouble(2));
			}
		}
	}
}
