package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.dal.Transaction;
import obvatia.dal.database.ConnectionPool;
import obvatia.dal.database.SchemaScriptRunner;

/**
 * Price look-ups of the invoice generation: a product line's own wash price comes before the
 * customer's general price list, and a price holds only from its start date on.
 */
class PDPricesTest {

	private static final String URL = TestServer.dbUrl(PDPricesTest.class);
	private final PDPrices pd = new PDPrices();
	private Transaction tx;

	@BeforeAll
	static void open() throws Exception {
		Transaction.setConnectionPool(new ConnectionPool(URL, "sa", ""));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			SchemaScriptRunner.createSchema(c);
			s.execute("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY) values (1, 2, 9, 1, 1)");
			s.execute("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (1, 9, 5, 2.5, DATE '2026-01-01')");
			s.execute("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (1, 40, 1.75, DATE '2026-01-01')");
			s.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (90, '*')");
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (50, 3, 6, 1), (51, 3, 6, 2), (52, 3, 7, 90)");
			s.execute("insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (1, 50, 3, DATE '2026-01-01'),"
					+ " (2, 51, 4, DATE '2026-01-01'), (3, 52, 5, DATE '2026-01-01')");
		}
	}

	@AfterAll
	static void close() {
		Transaction.getConnectionPool().close();
		Transaction.setConnectionPool(null);
	}

	@BeforeEach
	void begin() {
		tx = Transaction.begin();
	}

	@AfterEach
	void end() {
		tx.end(false);
	}

	@Test
	void lineOwnPriceBeforeGeneralList() throws Exception {
		Date day = Date.valueOf("2026-03-02");
		ArrayList lists = pd.getAllActivePriceLists(new Customer(2), 1, day, true);
		assertEquals(1, lists.size());
		assertEquals(1.75, pd.findWashPrice(1, 2, 5, 0, 0, day, 40).getPrice());
		assertEquals(2.5, pd.findWashPrice(1, 2, 5, 0, 0, day, 41).getPrice());
	}

	@Test
	void insurancePriceOfTheLineOfTheSizeElseOfAllSizes() throws Exception {
		Date day = Date.valueOf("2026-03-02");
		assertEquals(4, pd.findPLPCInsurancePriceForInvoiceLines(3, 6, 2, 0, day).getPrice());
		assertEquals(5, pd.findPLPCInsurancePriceForInvoiceLines(3, 7, 1, 0, day).getPrice());
	}

	@Test
	void noPriceBeforeItsStartUnlessFuture() throws Exception {
		Date before = Date.valueOf("2025-12-01");
		assertNull(pd.findWashPrice(1, 2, 5, 0, 0, before, false, 41));
		assertEquals(2.5, pd.findWashPrice(1, 2, 5, 0, 0, before, true, 41).getPrice());
	}
}
