package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The active product lines of a customer are copied to the customers of a number range; in
 * copy mode only to those that have the product's product group, a test run writes nothing, and a
 * customer that already has the line is skipped; in create mode a customer without the product
 * group gets the line only when it has the group's activity; copied with the customer's own prices,
 * only to customers that have the source's price lists; two users copying at once each copy their own prices.
 */
class CopyProductListPerCustomerTest {

	private static final String URL = TestServer.dbUrl(CopyProductListPerCustomerTest.class);
	private static final int CREATE = 1;
	private static final int COPY = 2;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CopyProductListPerCustomerTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (5, 'BU5', 1)");
			s.executeUpdate("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (20, 'LINEN')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (9, 'TOWEL', 20)");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (3, '*')");
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (2, 'FOLD')");
			s.executeUpdate("insert into ACTIVITY (ACTIVITY_ID, CODE) values (7, 'RENT')");
			s.executeUpdate("update PRODUCTGROUP set ACTIVITY_ID = 7 where PRODUCTGROUP_ID = 20");
			for (int n = 801; n <= 805; n++) {
				s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEACTIVE, DEFAULTBUSINESSUNIT_ID) values (" + n + ", " + n + ", 'C" + n
						+ "', DATE '2024-01-01', 5)");
			}
			s.executeUpdate("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUPPERCUSTOMER_ID, CUSTOMER_ID, PRODUCTGROUP_ID) values (9001, 802, 20)");
			s.executeUpdate("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID) values (9001, 804, 7)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE) values (41, 801, 9, 3, 2, DATE '2020-01-01', 1, 'Y')");
		}
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static long lines(long customerID) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 9 and SIZEDEFINITION_ID = 3"
						+ " and FINISHINGMETHOD_ID = 2 and CUSTOMER_ID = " + customerID)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static void copy(boolean finalRun) throws Exception {
		copy(COPY, 800, 803, finalRun);
	}

	private static void copy(int mode, long fromCustomer, long toCustomer, boolean finalRun) throws Exception {
		copy(mode, fromCustomer, toCustomer, false, finalRun);
	}

	private static void copy(int mode, long fromCustomer, long toCustomer, boolean customerSpecificPrices, boolean finalRun) throws Exception {
		Main.getBean(ProductListPerCustomerAdditional.class).copyProductListPerCustomer(new ProxyCallbackProgressListener(), null, 801, 0, true, true,
				null, null, false, false, false, false, false, fromCustomer, toCustomer, false, 0, false, 0, false, 0, mode, customerSpecificPrices, finalRun);
	}

	@Test
	void copiesLinesOnlyToCustomersWithTheProductGroup() throws Exception {
		copy(false);
		assertEquals(0, lines(802));

		copy(true);
		assertEquals(1, lines(802));
		assertEquals(0, lines(803));
		// with the source line's billing method and active flag, which the invoices read
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select BILLINGMETHOD, PRODUCTACTIVE from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 802")) {
			rs.next();
			assertEquals("1 Y", rs.getInt(1) + " " + rs.getString(2));
		}
		assertEquals(1, lines(801));

		// a second run finds the line already defined
		copy(true);
		assertEquals(1, lines(802));
	}

	@Test
	void createModeCopiesOnlyToCustomersWithTheGroupsActivity() throws Exception {
		copy(CREATE, 804, 805, true);
		assertEquals(1, lines(804));
		assertEquals(0, lines(805));
	}

	/** In create mode a customer with the product group but another activity gets the group's activity added. */
	@Test
	void createModeAddsTheGroupsActivityToACustomerWithAnotherOne() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEACTIVE, DEFAULTBUSINESSUNIT_ID) values (808, 808, 'C808', DATE '2024-01-01', 5)");
			s.executeUpdate("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUPPERCUSTOMER_ID, CUSTOMER_ID, PRODUCTGROUP_ID) values (9008, 808, 20)");
			s.executeUpdate("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID) values (9008, 808, 8)");
		}
		copy(CREATE, 808, 808, true);
		assertEquals(1, lines(808));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = 808 and ACTIVITY_ID = 7")) {
			rs.next();
			assertEquals(1, rs.getLong(1));
		}
	}

	/**
	 * With the customer's own prices, a customer lacking one of the source's price lists gets no lines; one that has them gets
	 * the source's rent price of each invoice frequency and its replacement price valid at its active date.
	 */
	@Test
	void withOwnPricesOnlyCustomersWithTheSourcesPriceListsGetTheLines() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (61, 'STD')");
			for (int n = 806; n <= 807; n++) {
				s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEACTIVE, DEFAULTBUSINESSUNIT_ID) values (" + n + ", " + n + ", 'C" + n
						+ "', DATE '2024-01-01', 5)");
				s.executeUpdate("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUPPERCUSTOMER_ID, CUSTOMER_ID, PRODUCTGROUP_ID) values (" + n + ", " + n + ", 20)");
			}
			for (int n : new int[] { 801, 806 }) {
				s.executeUpdate("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, DATEACTIVE) values (" + n
						+ ", " + n + ", 61, 2, DATE '2020-01-01')");
			}
		}

		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, INVOICEFREQUENCYNUMBER, STARTDATE) values"
					+ " (9401, 41, 4, 4, DATE '2020-01-01'), (9402, 41, 13, 13, DATE '2020-01-01'), (9403, 41, 5, 4, DATE '2023-01-01')");
			s.executeUpdate("insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE)"
					+ " values (9401, 801, 9, 3, 30, DATE '2020-01-01')");
		}

		copy(COPY, 806, 807, true, true);

		assertEquals(1, lines(806));
		assertEquals(0, lines(807));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select listagg(R.INVOICEFREQUENCYNUMBER || ':' || R.PRICE || '@' || to_char(R.STARTDATE, 'YYYY-MM-DD'), ' ')"
						+ " within group (order by R.INVOICEFREQUENCYNUMBER) from CUSTOMERRENTPRICE R join PRODUCTLISTPERCUSTOMER L"
						+ " on L.PRODUCTLISTPERCUSTOMER_ID = R.PRODUCTLISTPERCUSTOMER_ID where L.CUSTOMER_ID = 806")) {
			rs.next();
			assertEquals("4:5@2024-01-01 13:13@2024-01-01", rs.getString(1));
		}
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select listagg(PRICE || '@' || to_char(STARTDATE, 'YYYY-MM-DD'), ' ') within group (order by STARTDATE)"
						+ " from CUSTOMERREPLACEMENTPRICE where CUSTOMER_ID = 806 and PRODUCT_ID = 9 and SIZEDEFINITION_ID = 3")) {
			rs.next();
			assertEquals("30@2024-01-01", rs.getString(1));
		}
	}

	/** A user's progress window that holds the copy, once it is about to copy to its customers, until it may go on. */
	private static class HeldProgress extends ProxyCallbackProgressListener {
		final CountDownLatch copying = new CountDownLatch(1);
		final CountDownLatch goOn = new CountDownLatch(1);

		@Override
		public void setNoOfUnitsBar(int noOfUnits) {
			super.setNoOfUnitsBar(noOfUnits);
			copying.countDown();
			try {
				goOn.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A user's copy with the customer's own prices from customer 811 to the customer, on a thread of its own. */
	private static Thread copyOnOwnThread(HeldProgress progress, long toCustomer, boolean finalRun) {
		Thread thread = new Thread(() -> {
			AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
			try {
				Main.getBean(ProductListPerCustomerAdditional.class).copyProductListPerCustomer(progress, null, 811, 0, true, true, null, null, false, false, false,
						false, false, toCustomer, toCustomer, false, 0, false, 0, false, 0, COPY, true, finalRun);
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				AppServer.endNestedSession();
			}
		});
		thread.start();
		return thread;
	}

	/** While one user's final copy is under way, another user's test copy starts: the final copy still gives its line the source's price. */
	@Test
	void twoUsersCopyingAtOnceEachCopyTheirOwnPrices() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			for (int n = 811; n <= 813; n++) {
				s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEACTIVE, DEFAULTBUSINESSUNIT_ID) values (" + n + ", " + n + ", 'C" + n
						+ "', DATE '2024-01-01', 5)");
				s.executeUpdate("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUPPERCUSTOMER_ID, CUSTOMER_ID, PRODUCTGROUP_ID) values (" + n + ", " + n + ", 20)");
			}
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE) values (42, 811, 9, 3, 2, DATE '2020-01-01', 1, 'Y')");
			s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, INVOICEFREQUENCYNUMBER, STARTDATE)"
					+ " values (9411, 42, 7, 4, DATE '2020-01-01')");
		}
		HeldProgress first = new HeldProgress(), second = new HeldProgress();
		Thread finalCopy = copyOnOwnThread(first, 812, true);
		first.copying.await(30, TimeUnit.SECONDS);
		Thread testCopy = copyOnOwnThread(second, 813, false);
		second.copying.await(30, TimeUnit.SECONDS);
		first.goOn.countDown();
		finalCopy.join(30000);
		second.goOn.countDown();
		testCopy.join(30000);

		assertEquals(1, lines(812));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from CUSTOMERRENTPRICE R join PRODUCTLISTPERCUSTOMER L on L.PRODUCTLISTPERCUSTOMER_ID = R.PRODUCTLISTPERCUSTOMER_ID"
						+ " where L.CUSTOMER_ID = 812 and R.PRICE = 7")) {
			rs.next();
			assertEquals(1, rs.getLong(1));
		}
	}
}
