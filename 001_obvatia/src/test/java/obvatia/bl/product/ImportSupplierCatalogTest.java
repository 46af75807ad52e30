/*
 * Tests two product-manager paths on supplier data. The first imports four catalogue lines for
 * supplier 7 through ProductMgr.importSupplierCatalog and checks the supplier products and
 * purchase prices that result. The second sets up two suppliers of one item, with a current price
 * and a later one, and checks which supplier product getSuppProdForPurchasingByPrio picks. Both
 * tests share one database and read SUPPLIERPRODUCTPRICE, so the second removes its prices when it
 * finishes.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.product.IPDSupplierProduct;

/**
 * A supplier's catalogue file (Red Kap format) is imported through the product manager
 * into supplier products and their purchase prices.
 */
class ImportSupplierCatalogTest {

	/**
	 * Gives this test class a database of its own.
	 */
	private static final String URL = TestServer.dbUrl(ImportSupplierCatalogTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ImportSupplierCatalogTest.class);
		// Plant 1, currency 1 and supplier 7 are the only rows the catalogue import needs
		// beforehand.
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant one')",
				"insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (1, 'EUR', 2)",
				"insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE, CURRENCY_ID) values (7, 700, 'Workwear Ltd', 0, 1)");
		// Opens a dummy session for plant 1, which the manager calls run in. stop ends it.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Executes each statement in turn on one connection.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			for (String st : statements)
				s.execute(st);
		}
	}

	/**
	 * Joins the first column of every row, each followed by ';'. An empty result gives "", so an
	 * assert lists every row it expects.
	 */
	private static String query(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			StringBuilder sb = new StringBuilder();
			while (rs.next())
				sb.append(rs.getString(1)).append(';');
			return sb.toString();
		}
	}

	@Test
	void addsProductsAndChangesDescriptionAndPriceOfTheSameDate() throws Exception {
		// The current time is the import date for every line, so the CHG line changes a price of
		// the same date as its ADD.
		long today = System.currentTimeMillis();
		// Fields are action, product code, two size parts, an empty field, description and price.
		// The last line has a price that is not a number.
		Main.getBean(ProductMgr.class).importSupplierCatalog(null, 7, 1, "catalog.csv", today, new ArrayList<String>(Arrays.asList(
				"ADD,SHIRT1,M,L,,Work shirt,12.50",
				"ADD,SHIRT1,XL,L,,Work shirt,13",
				"CHG,SHIRT1,M,L,,Work shirt blue,14.00",
				"ADD,SHIRT2,M,L,,Bad price,abc")));

		// The size parts are joined as M/L and XL/L. M/L shows the changed description, and
		// SHIRT2, with its bad price, gives no product.
		assertEquals("SHIRT1 M/L Work shirt blue;SHIRT1 XL/L Work shirt;", query("select SUPPLIERPRODUCTCODE || ' ' ||"
				+ " SUPPLIERSIZECODE || ' ' || SUPPLIERPRODUCTDESCRIPTION from SUPPLIERPRODUCT where SUPPLIER_ID = 7"
				+ " order by SUPPLIERSIZECODE"));
		// The query covers all suppliers' prices. M/L has the changed 14.00 rather than 12.50, and
		// 13 is formatted as 13.00.
		assertEquals("14.00;13.00;", query("select to_char(P.PURCHASEPRICE, 'FM990.00') from SUPPLIERPRODUCTPRICE P, SUPPLIERPRODUCT S"
				+ " where S.SUPPLIERPRODUCT_ID = P.SUPPLIERPRODUCT_ID order by S.SUPPLIERSIZECODE"));
	}

	/** Purchasing by price takes each supplier product's price in force today, not one entered for next year. */
	@Test
	void purchasingByPriceIgnoresAPriceThatStartsLater() throws Exception {
		// Suppliers 8 and 9 are both set inactive on the same far date, so prices alone tell them
		// apart.
		sql("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE, CURRENCY_ID, DATEINACTIVE) values"
				+ " (8, 800, 'Cheap now', 0, 1, date '2099-12-31'), (9, 900, 'Cheap later', 0, 1, date '2099-12-31')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (80, 'COAT', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (81, 'S81')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, DEFAULTSUPPLIER_ID) values (82, 80, 81, 8)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, SUPPLIERPRODUCTCODE, ACTIVE) values (83, 8, 'C8', 'Y'), (84, 9, 'C9', 'Y')",
				"insert into PRODUCTSIZEPERSUPPRODUCT (PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (85, 83, 80, 81), (86, 84, 80, 81)",
				"insert into SUPPLIERPRODUCTPRICE (SUPPLIERPRODUCTPRICE_ID, SUPPLIERPRODUCT_ID, STARTDATE, PURCHASEPRICE) values"
						+ " (87, 83, date '2020-01-01', 10), (88, 84, date '2020-01-01', 12), (89, 84, date '2099-01-01', 8)");
		try {
			// Item 82 (product 80, size 81) is sold by both suppliers. Priced today, 83 costs 10
			// and 84 costs 12, because 84's 8 only starts later. That makes 83 the expected pick.
			SupplierProduct cheapest = Main.getBean(IPDSupplierProduct.class).getSuppProdForPurchasingByPrio(82, 1);
			assertEquals(83, cheapest.getID());
			assertEquals(10, cheapest.getActualPrice().getPrice());
		} finally {
			// the catalogue test reads all prices
			sql("delete from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCT_ID in (83, 84)");
		}
	}
}
