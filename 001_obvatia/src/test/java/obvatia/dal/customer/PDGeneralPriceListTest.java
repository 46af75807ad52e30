/*
 * Tests the export and import of general prices through the EXTERNALPRICE table. Before the test,
 * a general rent price is inserted: id 501, list 5, product 9, price 2.5. Exporting writes that
 * price out. Two import rows are then added by hand, and importing turns the valid one into a new
 * price row and marks both. Each bean call runs in its own transaction ended with end(true), and
 * the results are read through fresh connections.
 */
package obvatia.dal.customer;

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
import obvatia.dal.Transaction;

/**
 * The exchange of prices with an external system ({@link PDGeneralPriceList}): a general price list's
 * prices are exported, the new prices delivered back become new price rows, and an import row naming
 * a table that is no price table is refused.
 */
class PDGeneralPriceListTest {

	private static final String URL = TestServer.dbUrl(PDGeneralPriceListTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDGeneralPriceListTest.class);
		sql("insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (501, 5, 9, 2.5, DATE '2020-01-01')");
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	private static void sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	/**
	 * Joins a row's columns with commas and the rows with spaces, then trims the last space. A SQL
	 * null shows as the text null, because a null String is appended that way. Rows (5,9) and
	 * (5,10) give "5,9 5,10".
	 */
	private static String rows(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
				}
				sb.append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	void exportsPricesAndImportsTheNewOnes() throws Exception {
		IPDGeneralPriceList pd = Main.getBean(IPDGeneralPriceList.class);
		Transaction t = Transaction.begin();
		// Price list 5 is the list of row 501, and 77 comes back as ABSLOGPROCESSJOBPART_ID on the
		// exported row.
		pd.externalUpdatePrices(0, 5, 0, 0, 0, 0, 77);
		t.end(true);
		// No import rows exist yet, so EXTERNALPRICE holds only the exported row, with direction
		// E.
		assertEquals("77,E,GENERALRENTPRICE,501,2.5", rows("select ABSLOGPROCESSJOBPART_ID, DIRECTION, SOURCETABLE, SOURCE_ID, PRICE from EXTERNALPRICE"));

		sql("insert into EXTERNALPRICE (EXTERNALPRICE_ID, DIRECTION, SOURCETABLE, SOURCE_ID, PRICE, STARTDATE) values (901, 'I', 'GENERALRENTPRICE', 501, 2.75, DATE '2025-01-01')");
		sql("insert into EXTERNALPRICE (EXTERNALPRICE_ID, DIRECTION, SOURCETABLE, SOURCE_ID, PRICE, STARTDATE) values (902, 'I', 'CUSTOMER', 1, 1, DATE '2025-01-01')");
		t = Transaction.begin();
		pd.importExternalPrices(78);
		t.end(true);
		// The 2020 price stays, and the imported 2.75 is added for the same list and product,
		// starting 2025-01-01.
		assertEquals("5,9,2.5,2020-01-01 5,9,2.75,2025-01-01",
				rows("select GENERALPRICELIST_ID, PRODUCT_ID, PRICE, to_char(STARTDATE, 'YYYY-MM-DD') from GENERALRENTPRICE order by STARTDATE"));
		// Row 901 is marked Y and row 902, which names CUSTOMER, is marked E. Both get job part 78
		// from the import call.
		assertEquals("901,Y,78 902,E,78", rows("select EXTERNALPRICE_ID, PROCESSED, ABSLOGPROCESSJOBPART_ID from EXTERNALPRICE where DIRECTION = 'I' order by 1"));
	}
}
