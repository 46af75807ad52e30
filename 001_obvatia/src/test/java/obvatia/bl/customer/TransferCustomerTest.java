package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.util.SelectionCriteria;

/**
 * Job 45: a customer moves to another default business unit through the customer manager; a test
 * run only reports. Customers of a number range are set inactive as far as they meet the selection.
 */
class TransferCustomerTest {

	private static final String URL = TestServer.dbUrl(TransferCustomerTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(TransferCustomerTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static long defaultBU(long customerID) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = " + customerID)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void customerMovesOnlyInFinalRun() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (701, 701, 'Moved', 1)");
		}
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		BusinessUnit from = new BusinessUnit(1, "BU1");
		BusinessUnit to = new BusinessUnit(2, "BU2");

		assertTrue(mgr.transferCustomer(null, new Customer(701), from, to, null, false, true));
		assertEquals(1, defaultBU(701));

		assertTrue(mgr.transferCustomer(null, new Customer(701), from, to, null, false, false));
		assertEquals(2, defaultBU(701));
	}

	/** Only the customers of the number range that meet the selection criteria become inactive. */
	@Test
	void inactivationKeepsToTheSelectionCriteria() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CHAIN_ID) values (711, 711, 'Stays', 'Y', 1)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CHAIN_ID) values (712, 712, 'Goes', 'Y', 2)");
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("chain", 2L);

		Main.getBean(CustomerMgr.class).inactivateCustomers(null, 711, 712, sc, false);

		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select listagg(ACTIVE, ',') within group (order by CUSTOMER_ID) from CUSTOMER where CUSTOMER_ID in (711, 712)")) {
			rs.next();
			assertEquals("Y,N", rs.getString(1));
		}
	}
}
