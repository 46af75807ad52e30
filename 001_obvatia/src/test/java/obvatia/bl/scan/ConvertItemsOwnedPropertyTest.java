/*
 * Tests ConvertItemsOwnedProperty.convertItems on data seeded once for customer 71. The data holds
 * pool gown 1 and pool towel 2 related to the customer, and wearer 40's non-pool gown 3. Each test
 * wraps the call in a Transaction and reads the results through DeliveryData.text on a separate
 * connection. DeliveryData opens the session for BU1 after seeding and stops it at the end. Each
 * test checks different items, or a product range that holds none of the others, so later tests do
 * not depend on what earlier ones converted.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.delivery.DeliveryData;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;

/**
 * Converting garment ownership: a final run makes the customer related pool items of the
 * customer within the product range customer owned, each with a conversion scan (transaction
 * 85); items outside the range stay laundry owned.
 */
class ConvertItemsOwnedPropertyTest {

	/**
	 * The URL depends only on the class, so it can be built before the server starts.
	 */
	private static final String URL = TestServer.dbUrl(ConvertItemsOwnedPropertyTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ConvertItemsOwnedPropertyTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (2, 'USD', 2, 2)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID, MASTERACCOUNT_ID) values (71, 5001, 'Clinic', 1, 2, 71)");
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE) values (30, 'CNV')");
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (110, 1, 10)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'GOWN')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (11, 'TOWEL')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'L')");
			// Each row holds the item id (also used for its fixed info), the product id and the
			// primary id.
			String[][] items = { { "1", "10", "GOWN0001" }, { "2", "11", "TOWEL0001" } };
			for (String[] i : items) {
				s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, FIRSTISSUEDATE) values (" + i[0] + ", date '2026-01-05')");
				// Both pool items start laundry owned ('N') and are related to customer 71.
				s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, CUSTOMEROWNED,"
						+ " RELATEDCUSTOMER_ID, STAY_ID, BUSINESSUNIT_ID) values (" + i[0] + ", " + i[0] + ", '" + i[2] + "', " + i[1] + ", 20, 1, 'N', 71, 110, 1)");
			}
			// wearer 7's gown, a personalized (non-pool) item
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (40, 71, 7, 'Wearer')");
			// Employment 41 is what links the wearer to the non-pool item below.
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (41, 40, 1)");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, FIRSTISSUEDATE) values (3, date '2026-01-05')");
			// Item 3 carries CUSTOMER_ID instead of RELATEDCUSTOMER_ID and is linked to the
			// wearer's employment through UNIQUEITEMNONPOOL.
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, CUSTOMEROWNED,"
					+ " CUSTOMER_ID, STAY_ID, BUSINESSUNIT_ID) values (3, 3, 'GOWN0003', 10, 20, 2, 'N', 71, 110, 1)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEAREREMPLOYMENT_ID) values (42, 3, 41)");
		}
		// The session opens only after the rows exist.
		DeliveryData.startSession("BU1");
	}

	@AfterAll
	static void stop() {
		DeliveryData.stop();
	}

	private static String text(String sql) throws Exception {
		return DeliveryData.text(URL, sql);
	}

	@Test
	void finalRunMakesTheItemsInRangeCustomerOwned() throws Exception {
		Transaction t = Transaction.begin();
		// laundry to customer (1), final run (2), customer related items (2)
		Main.getBean(ConvertItemsOwnedProperty.class).convertItems(new CallbackObject("convert-test"), 1, 2, 2, 1, 71, 0, 999999999999L, " ", "ZZZZZZ", "GOWN",
				"GOWN", " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", false, 30, 0);
		// The transaction ends with true, and the checks below read the result through a separate
		// connection.
		t.end(true);

		assertEquals("Y", text("select CUSTOMEROWNED from UNIQUEITEM where UNIQUEITEM_ID = 1"));
		// The towel is outside the GOWN to GOWN product range, so it stays laundry owned and gets
		// no scan.
		assertEquals("N", text("select CUSTOMEROWNED from UNIQUEITEM where UNIQUEITEM_ID = 2"));
		// Item 1's conversion is recorded as a scan of transaction type 85.
		assertEquals("85", text("select TRANSACTIONTYPE_ID from SCAN where UNIQUEITEM_LINK_ID = 1"));
		assertEquals("0", text("select count(*) from SCAN where UNIQUEITEM_LINK_ID = 2"));
	}

	/** A test run (action 1) converts nothing: the towel stays laundry owned, without a conversion scan. */
	@Test
	void testRunConvertsNothing() throws Exception {
		Transaction t = Transaction.begin();
		Main.getBean(ConvertItemsOwnedProperty.class).convertItems(new CallbackObject("convert-test"), 1, 1, 2, 1, 71, 0, 999999999999L, " ", "ZZZZZZ", "TOWEL",
				"TOWEL", " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", false, 30, 0);
		t.end(true);

		assertEquals("N", text("select CUSTOMEROWNED from UNIQUEITEM where UNIQUEITEM_ID = 2"));
		assertEquals("0", text("select count(*) from SCAN where UNIQUEITEM_LINK_ID = 2"));
	}

	/** Personalized items (convertItems 1) are the wearers' non-pool items, listed under their wearer. */
	@Test
	void finalRunMakesTheWearersItemsCustomerOwned() throws Exception {
		Transaction t = Transaction.begin();
		// Item type 1 selects the wearers' non-pool items, so the GOWN range now reaches item 3.
		Main.getBean(ConvertItemsOwnedProperty.class).convertItems(new CallbackObject("convert-test"), 1, 2, 1, 1, 71, 0, 999999999999L, " ", "ZZZZZZ", "GOWN",
				"GOWN", " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", false, 30, 0);
		t.end(true);

		assertEquals("Y", text("select CUSTOMEROWNED from UNIQUEITEM where UNIQUEITEM_ID = 3"));
	}

	/** The report's footer shows the whole total of the residual values charged, also over a thousand. */
	@Test
	void reportFooterShowsTheWholeTotalOverAThousand() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Coat item 4 is a second non-pool item of employment 41.
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (12, 'COAT')");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, FIRSTISSUEDATE) values (4, date '2026-01-05')");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, CUSTOMEROWNED,"
					+ " CUSTOMER_ID, STAY_ID, BUSINESSUNIT_ID) values (4, 4, 'COAT0004', 12, 20, 2, 'N', 71, 110, 1)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEAREREMPLOYMENT_ID) values (43, 4, 41)");
			// half the replacement price of 4000 is charged
			s.executeUpdate("insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONBASIS, REPLACEMENTPRICETYPE) values (50, 'RV', 2, 1)");
			s.executeUpdate("insert into RESVALSCHEMEDEFINITION (RESVALSCHEMEDEFINITION_ID, RESIDUALVALUESCHEME_ID, DEFINITIONTYPE, RANGESTART, RANGEEND, FIXEDPERCENTAGE)"
					+ " values (51, 50, 1, 0, 100, 50)");
			// Customer 71's line for the coat uses scheme 50.
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, RESIDUALVALUESCHEME_ID)"
					+ " values (52, 71, 12, 20, date '2020-01-01', 50)");
			s.executeUpdate("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (53, 'GPL')");
			// The customer's price list 53 gives the coat a replacement price of 4000, so half of
			// it is 2000.
			s.executeUpdate("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, GENERALPRICELIST_ID, DATEACTIVE, PRIORITY)"
					+ " values (54, 71, 3, 53, date '2020-01-01', 1)");
			s.executeUpdate("insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (55, 53, 12, 4000, date '2020-01-01')");
		}
		// The start time is set one second back so that a log file written during the run still
		// counts if file times are coarse.
		long start = System.currentTimeMillis() - 1000;
		Transaction t = Transaction.begin();
		// This is a test run (action 1) of personalized items limited to the COAT product.
		Main.getBean(ConvertItemsOwnedProperty.class).convertItems(new CallbackObject("convert-test"), 1, 1, 1, 1, 71, 0, 999999999999L, " ", "ZZZZZZ", "COAT",
				"COAT", " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", false, 30, 0);
		// The transaction ends with false, and the report file is still expected.
		t.end(false);

		java.io.File[] logs = new java.io.File(obvatia.util.ABSFolders.getInstance().getLogFolder())
				.listFiles(f -> f.getName().startsWith("ConvertItemsOwnedProperty_") && f.lastModified() >= start);
		java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
		// Formatting 2000 with at least two fraction digits in the default locale also includes
		// its grouping separator, so the full total must appear as formatted.
		nf.setMinimumFractionDigits(2);
		String report = new String(java.nio.file.Files.readAllBytes(logs[logs.length - 1].toPath()), java.nio.charset.StandardCharsets.UTF_8);
		// The report text is passed as the failure message so a failing run shows what was
		// written.
		assertTrue(report.contains("USD") && report.contains(nf.format(2000)), report);
	}
}
