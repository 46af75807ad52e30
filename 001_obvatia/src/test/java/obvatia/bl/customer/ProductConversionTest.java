/*
 * Seeds one customer with a product line and a wearer's item on a source product, plus a
 * conversion to a destination product with one size mapping, then runs
 * CustomerMgr.convertProductsForCustomer three times and checks the tables directly. The rows are
 * written once in start, under a nested dummy session for plant 1 that the manager calls run in
 * and that stop ends. Each check opens its own JDBC connection through value. The single test
 * depends on the order of its calls, since each run sees the rows the previous run left behind.
 */
package obvatia.bl.customer;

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
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;

/**
 * Product conversion, customer side (CustomerMgr.convertProductsForCustomer): a started conversion moves the
 * customer's product line and wearer's item of the source product to the destination product and
 * mapped size; a test run changes nothing.
 */
class ProductConversionTest {

	/**
	 * Built from the test class and used by TestServer.start and by every direct JDBC connection
	 * in this class.
	 */
	private static final String URL = TestServer.dbUrl(ProductConversionTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ProductConversionTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEACTIVE) values (901, 901, 'C901', DATE '2024-01-01')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (11, 'OLDSHIRT')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (12, 'NEWSHIRT')");
			// The line carries size 3 and finishing method 2, so after conversion the product
			// should become 12, the size should become 4 through the size mapping row, and the
			// finishing method should stay 2.
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (51, 901, 11, 3, 2, DATE '2020-01-01')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID) values (61, 901)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (62, 61)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (63, 62, 11, 3)");
			// The conversion starts with STATUS 0, and the real run is expected to leave it at 1.
			s.executeUpdate("insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, SOURCEPRODUCT_ID, DESTINATIONPRODUCT_ID, STARTDATE, STATUS)"
					+ " values (71, 901, 11, 12, DATE '2024-06-01', 0)");
			s.executeUpdate("insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID)"
					+ " values (72, 71, 3, 4)");
		}
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static String value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Only used with queries that return a row, and reads column 1 as text, so counts and
			// ids are compared as strings such as "0" or "12/4".
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void convertsLinesAndItemsOfTheCustomer() throws Exception {
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// Last argument true gives a test run: afterwards no line exists on product 12 and item 63
		// still points to product 11.
		mgr.convertProductsForCustomer(new CallbackObject("t1"), "PCONV", 1, 901, true);
		assertEquals("0", value("select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 12"));
		assertEquals("11", value("select PRODUCT_ID from WEARERINVENTORY where WEARERINVENTORY_ID = 63"));

		CallbackObject cb = new CallbackObject("t2");
		// With the last argument false, the real run reports exactly one processed object through
		// the callback.
		mgr.convertProductsForCustomer(cb, "PCONV", 1, 901, false);
		assertEquals(1, cb.getProcessedObjects().size());
		assertEquals("12/4/2", value("select PRODUCT_ID || '/' || SIZEDEFINITION_ID || '/' || FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER"
				+ " where CUSTOMER_ID = 901 and PRODUCT_ID = 12 and DATEACTIVE = DATE '2024-06-01'"));
		assertEquals("1", value("select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 51 and DATEINACTIVE = DATE '2024-06-01'"));
		assertEquals("1", value("select count(*) from PRODUCTCONVERSIONLINE where PRODUCTCONVERSION_ID = 71 and SOURCEPLPC_ID = 51"));
		assertEquals("12/4", value("select PRODUCT_ID || '/' || SIZEDEFINITION_ID from WEARERINVENTORY where WEARERINVENTORY_ID = 63"));
		// The item's previous product 11 is kept in PRODUCTCONVWRINVENTORY, while WEARERINVENTORY
		// already shows 12 in size 4.
		assertEquals("11", value("select PRODUCT_ID from PRODUCTCONVWRINVENTORY where WEARERINVENTORY_ID = 63"));
		assertEquals("1", value("select STATUS from PRODUCTCONVERSION where PRODUCTCONVERSION_ID = 71"));

		// converted once: a second run finds nothing open
		mgr.convertProductsForCustomer(new CallbackObject("t3"), "PCONV", 1, 901, false);
		// Count stays 1: the repeat run adds no second line for product 12.
		assertEquals("1", value("select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 12"));
	}
}
