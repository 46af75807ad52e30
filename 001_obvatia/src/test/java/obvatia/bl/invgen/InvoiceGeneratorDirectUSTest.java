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
 * Job 26: the direct (route based) invoice generation of a route control invoices the customer of
 * its one stop: a header in status 2 linked to the route control and the stop, with the wash line
 * of the delivery of its product line; the route control is then complete and not invoiced twice.
 */
class InvoiceGeneratorDirectUSTest {

	private static final String URL = TestServer.dbUrl(InvoiceGeneratorDirectUSTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceGeneratorDirectUSTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)");
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 4, 0)");
			s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DATEACTIVE, SORTSEQUENCE, STOPNUMBER) values (31, 1, 701, date '2026-01-01', 1, 1)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (32, 1000, 31, 701, 1, 0)");
			InvoicingData.insertDeliveryNote(s, 41, "2026-03-02", 1000, 32);
		}
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void routeControlStopGetsInvoiceWithWashLine() throws Exception {
		Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1000)), new InvoiceParametersForDirectDTO());

		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			try (ResultSet rs = s.executeQuery("select IH.CUSTOMER_ID, IH.STOP_ID, S.CODE, IL.BILLEDQTY, IL.AMOUNT from INVOICEHEADER IH"
					+ " join STATUS S on S.STATUS_ID = IH.STATUS_ID join INVOICELINE IL on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
					+ " where IH.ROUTECONTROL_ID = 1000")) {
				rs.next();
				assertEquals(701, rs.getLong(1));
				assertEquals(32, rs.getLong(2));
				assertEquals("2", rs.getString(3));
				assertEquals(10, rs.getDouble(4));
				assertEquals(15.0, rs.getDouble(5));
			}
			try (ResultSet rs = s.executeQuery("select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1000")) {
				rs.next();
				assertEquals(3, rs.getInt(1));
			}
			// a route control with its invoices generated is not invoiced again
			Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1000)), new InvoiceParametersForDirectDTO());
			try (ResultSet rs = s.executeQuery("select count(*), max(TOTALAMOUNTEXCLVAT) from INVOICEHEADER")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
				assertEquals(15.0, rs.getDouble(2));
			}
		}
	}
}
