package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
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

/**
 * The customer queries of {@link PDCustomer} on the database the program starts with.
 */
class PDCustomerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDCustomerTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PDCustomerTest.class), "sa", ""); Statement s = c.createStatement()) {
			// Customer 801 with number 801 and default business unit 3.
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
		// 802 is expected, one above the number 801 inserted here.
		assertEquals(802, pd.getFirstFreeCustomerNumber());
		assertEquals(3, pd.getCustomerDefaultBusinessUnitID(801));
		// Storing the customer just read must not fail.
		pd.store(customer);
		pd.storeDeliveryDays(801, 1, new ArrayList<>(List.of(new Day(2L), new Day(4L))));
		assertEquals(2, pd.getAllDeliveryDays(801, 1).size());
		// Day 4 was stored for customer 801, so the check gives 1.
		assertEquals(1, pd.isDeliveryDay(801, 4));
	}
}
