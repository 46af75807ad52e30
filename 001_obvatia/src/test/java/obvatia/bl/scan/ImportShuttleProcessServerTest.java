/*
 * Tests ImportShuttleProcessServer.parseAndProcessShuttleImportLine on semicolon-separated shuttle
 * lines. The order type in field 13 decides the action: stock correction and recount set the
 * counted stock, an issue takes items out for a sales work order, and a receipt books a purchase
 * order line into stock. start commits one stock room serving business unit 1, one product and
 * size, and a default reason code and quality grade. The first test commits its stock. The other
 * tests roll back, so their rows never reach a later test.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.exceptions.ImportShuttleProcessException;

/**
 * Kardex shuttle import: a stock-correction line sets the laundry-owned non-unique stock
 * of the product and size to the counted quantity, also when that stock exists (a recount); an
 * unknown order type or product is refused.
 */
class ImportShuttleProcessServerTest {

	/**
	 * The base rows are committed with end(true) so every test's own transaction sees them.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ImportShuttleProcessServerTest.class);
		Transaction t = Transaction.begin();
		try (Statement s = Transaction.getConnection().createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'SHIRT')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')");
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (10, 20)");
			// The reason code is marked as the default for shuttle imports.
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE, DEFAULTFORIMPORTSHUTTLE) values (30, 'KDX', 'Y')");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (40, 'S1', 'Stock')");
			// Stock room 40 serves business unit 1.
			s.executeUpdate("insert into STOCKROOMSSERVICINGBU (STOCKROOMSSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (41, 40, 1, 1)");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (42, 40, 'A1')");
			// Quality grade 50 is the grade in which the tests look for the non-unique stock.
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')");
		}
		t.end(true);
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	/** Fields: 0 customer, 3 work order, 4 laundry owned, 5 product, 7 size, 8 state, 9 qty, 13 order type, 14 counted. */
	private static String line(String orderType, int counted) {
		// With order type 5 and count 7, the line reads ";;;;Y;SHIRT;;XL;N;0;;;;5;7". The quantity
		// in field 9 is 0, so only the count in field 14 sets the stock.
		return ";;;;Y;SHIRT;;XL;N;0;;;;" + orderType + ";" + counted;
	}

	@Test
	void stockCorrectionSetsTheCountedStock() throws Exception {
		Transaction t = Transaction.begin();
		// A null first element of the result is what the test takes as a line processed without
		// error.
		ArrayList result = Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(1, line("5", 7));
		assertNull(result.get(0));
		try (Statement s = Transaction.getConnection().createStatement();
				ResultSet rs = s.executeQuery("select g.QTYNONUNIQUE, d.CUSTOMEROWNED from STOCKRESERVATIONPERGRADE g"
						+ " join STOCKDEFINITIONPERITEM d on d.STOCKDEFINITIONPERITEM_ID = g.STOCKDEFINITIONPERITEM_ID"
						+ " where d.STOCKROOM_ID = 40 and d.PRODUCT_ID = 10 and d.SIZEDEFINITION_ID = 20 and g.QUALITYGRADE_ID = 50")) {
			rs.next();
			// The stock of product 10, size XL, grade 50 in room 40 is now the counted 7.
			assertEquals(7, rs.getInt(1));
			// Laundry-owned (field 4 Y) gives stock that is not customer owned.
			assertEquals("N", rs.getString(2));
		}
		// a recount of the stock that now exists
		assertNull(Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(1, line("6", 4)).get(0));
		// The sum is over every row of the table. 4 rather than 7 + 4 = 11 shows the recount
		// replaced the earlier 7 and did not add a second stock row.
		try (Statement s = Transaction.getConnection().createStatement(); ResultSet rs = s.executeQuery("select sum(QTYNONUNIQUE) from STOCKRESERVATIONPERGRADE")) {
			rs.next();
			assertEquals(4, rs.getInt(1));
		}
		// Commits the stock. The other tests roll back, so this sum stays valid whatever order
		// they run in.
		t.end(true);
	}

	@Test
	void unknownOrderTypeIsRefused() throws Exception {
		Transaction t = Transaction.begin();
		// Order type 9 is not handled and raises the import exception.
		assertThrows(ImportShuttleProcessException.class,
				() -> Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(1, line("9", 1)));
		// A known order type with an unknown product code gives the message "Product not found".
		assertEquals("Product not found", assertThrows(ImportShuttleProcessException.class,
				() -> Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(1, line("5", 1).replace("SHIRT", "SOCK"))).getMessage());
		// Rolls back whatever the refused lines might have written.
		t.end(false);
	}

	/**
	 * An issue line (order type 4) of sales work order 4712 (origin 6) takes the 4 items out of the
	 * laundry-owned stock of the business unit's stock room: 2 from the stock kept by user 7, the other
	 * 2 from the other stock of the product and size, each with a stock transaction of the line.
	 */
	@Test
	void salesIssueTakesTheItemsOutOfStock() throws Exception {
		Transaction t = Transaction.begin();
		try (Statement s = Transaction.getConnection().createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (12, 'TOWEL')");
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (12, 20)");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (910, '10', 'WO')");
			// Stock definition 80 is kept by user 7 and holds 2 pieces.
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID)"
					+ " values (80, 40, 12, 20, 7)");
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
					+ " QTYNONUNIQUERESERVED) values (81, 80, 50, 2, 0)");
			// Definition 82 has no user and holds 5 pieces, the other stock of the same product
			// and size.
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (82, 40, 12, 20)");
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
					+ " QTYNONUNIQUERESERVED) values (83, 82, 50, 5, 0)");
			// Work order 4712 has origin 6 and status 910, of type WO.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, STATUS_ID, BUSINESSUNIT_ID) values (84, 4712, 6, 910, 1)");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID,"
					+ " QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYFILLED) values (85, 84, 12, 20, 50, 4, 0, 0)");
		}
		// Field 3 is the work order number, field 9 the quantity 4, field 13 order type 4.
		Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(1, ";;;4712;Y;TOWEL;;XL;N;4;;;;4;0");
		try (Statement s = Transaction.getConnection().createStatement();
				ResultSet rs = s.executeQuery("select (select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 81),"
						+ " (select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 83),"
						+ " (select sum(QUANTITY) from STOCKTRANSACTION where WORKORDERLINE_ID = 85 and STOCKRESERVATIONPERGRADE_ID in (81, 83)) from DUAL")) {
			rs.next();
			// The user 7 stock is emptied first: 2 → 0.
			assertEquals(0, rs.getInt(1));
			// The remaining 2 come from the other stock: 5 → 3.
			assertEquals(3, rs.getInt(2));
			assertEquals(-4, rs.getInt(3));
		}
		// Rolls back, so the towel stock and work order never reach the other tests.
		t.end(false);
	}

	/** A receipt line of purchase order 7001 (order type 3) books the quantity into stock on the order's line. */
	@Test
	void receiptOfAPurchaseOrderLineGoesIntoStock() throws Exception {
		Transaction t = Transaction.begin();
		try (Statement s = Transaction.getConnection().createStatement()) {
			// The coat's supplier 60 matches the purchase order's supplier.
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, SUPPLIER_ID) values (11, 'COAT', 60)");
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (11, 20)");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (820, '20', 'PO')");
			// The order books into stock room 40, which the test data gives business unit 1 as
			// well.
			s.executeUpdate("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, BUSINESSUNIT_ID, STOCKROOM_ID, STATUS_ID, SUPPLIER_ID,"
					+ " PURCHASEORDERTYPE) values (70, 7001, 1, 40, 820, 60, 0)");
			// The line orders 6 non-unique coats of grade 50, none received yet.
			s.executeUpdate("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, QUANTITYORDERED,"
					+ " QUANTITYCANCELLED, QUANTITYRECEIVED, UNIQUEITEM) values (71, 70, 11, 20, 50, 6, 0, 0, 'N')");
		}
		// Field 3 is purchase order 7001, field 9 the quantity 4, field 13 order type 3.
		assertNull(Main.getBean(ImportShuttleProcessServer.class).parseAndProcessShuttleImportLine(1, ";;;7001;Y;COAT;;XL;N;4;;;;3;0").get(0));
		try (Statement s = Transaction.getConnection().createStatement();
				ResultSet rs = s.executeQuery("select sum(g.QTYNONUNIQUE), max(L.QUANTITYRECEIVED) from STOCKRESERVATIONPERGRADE g join STOCKDEFINITIONPERITEM d"
						+ " on d.STOCKDEFINITIONPERITEM_ID = g.STOCKDEFINITIONPERITEM_ID, PURCHASEORDERLINE L where d.PRODUCT_ID = 11 and L.PURCHASEORDERLINE_ID = 71")) {
			rs.next();
			// All 4 pieces are in stock for product 11.
			assertEquals(4, rs.getInt(1));
			// The order line now shows 4 of its 6 received.
			assertEquals(4, rs.getInt(2));
		}
		// Rolls back, like the issue test, keeping the table-wide sum of the correction test
		// valid.
		t.end(false);
	}
}
