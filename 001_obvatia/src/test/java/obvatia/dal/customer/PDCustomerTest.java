/*
 * Tests PDCustomer's customer queries against an H2 test server, with a nested session for plant 1
 * opened in start and ended in stop. Customer 801 is inserted once in start. The first test reads
 * and stores it and its delivery days. The second adds a business unit, a currency, an address and
 * branch customer 810, whose common customer is 801, and runs the customer search through
 * CustomerPDHelper.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.util.SelectionCriteria;

/**
 * The customer queries of {@link PDCustomer} on the database the program starts with.
 */
class PDCustomerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDCustomerTest.class);
		// Nested session for plant 1, ended in stop; the search below reads the current session.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PDCustomerTest.class), "sa", ""); Statement s = c.createStatement()) {
			// Customer 801, with customer number 801 and default business unit 3.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (801, 801, 'Shop', 'Y', 3)");
		}
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void readsCustomerAndDeliveryDays() throws Exception {
		IPDCustomer pd = Main.getBean(IPDCustomer.class);
		Customer customer = pd.getCustomerMinimalInfo(801);
		assertEquals("Shop", customer.getName());
		assertEquals(801, customer.getNumber());
		// The expected first free number, 802, is one above customer number 801 inserted in start.
		assertEquals(802, pd.getFirstFreeCustomerNumber());
		assertEquals(3, pd.getCustomerDefaultBusinessUnitID(801));
		pd.store(customer);
		// Days 2 and 4 are stored, so two days are read back, and day 4 counts as a delivery day
		// (1).
		pd.storeDeliveryDays(801, 1, new ArrayList<>(List.of(new Day(2L), new Day(4L))));
		assertEquals(2, pd.getAllDeliveryDays(801, 1).size());
		assertEquals(1, pd.isDeliveryDay(801, 4));
	}

	/** The full load of the customer search gives a customer's common customer with that customer's id. */
	@Test
	void searchLoadsTheCommonCustomer() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PDCustomerTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (3, 'BU3', 1)");
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (12, 'EUR', 2)");
			s.executeUpdate("insert into ADDRESS (ADDRESS_ID) values (811)");
			// Branch 810 refers to the rows above and names customer 801 as its common customer.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, CURRENCY_ID,"
					+ " DEBTOR_ID, MASTERACCOUNT_ID, VISITADDRESS_ID, COMMONCUSTOMER_ID) values (810, 810, 'Branch', 'Y', 3, 3, 12, 810, 810, 811, 801)");
		}
		Transaction t = Transaction.begin();
		try {
			CustomerPDHelper helper = new CustomerPDHelper();
			// The statement is prepared for the PDCustomer bean in the current session;
			// getArrayCollection then turns the rows into customers with the business unit,
			// currency and delivery term beans.
			PreparedStatement stmt = helper.createAndPrepareStatement(Main.getBean(PDCustomer.class), new SelectionCriteria(), AppServer.getCurrentSession(), "",
					false, false, false, false, true, false, false, false, false, false, false, false, false, null, null);
			ArrayList<?> found = helper.getArrayCollection(stmt.executeQuery(), false, true, stmt, false, Main.getBean(IPDBusinessUnit.class), Main.getBean(IPDCurrency.class),
					Main.getBean(IPDDeliveryTerm.class), false, true, false, false, false, false, false, false, false, false, false);
			// The first customer found is expected to carry common customer 801.
			assertEquals(801, ((Customer) found.get(0)).getCommonCustomer().getID());
		} finally {
			// The transaction is ended even when the query or the assertion fails.
			t.end(false);
		}
	}
}
