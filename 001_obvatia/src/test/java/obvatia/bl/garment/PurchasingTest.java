/*
 * Checks two ways purchase requests arise from the data inserted once in start(): minimum stock
 * levels of one supplier in a stock room, and the open quantity of a work order line. The second
 * test follows one request into a purchase order and then checks its delivery into stock. Both
 * tests run the business beans inside a Transaction ended with true, then read the results through
 * a separate JDBC connection via value(). Each assertion filters by its own stock room (43 or 40),
 * so the tests do not depend on the order JUnit runs them in.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseRequest;
import obvatia.dal.product.IPDSupplier;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.util.SelectionCriteria;

/**
 * The open quantity of a direct issue sales work order becomes a purchase request of the
 * stock room for the product's supplier, linked to the line; the request becomes a purchase order
 * whose delivery is checked in at the stock room.
 */
class PurchasingTest {

	/**
	 * Built from the test class, as is the TestServer.start call; the setup inserts and every
	 * value() query use it.
	 */
	private static final String URL = TestServer.dbUrl(PurchasingTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PurchasingTest.class);
		// Plain JDBC inserts that bypass the business layer; all ids are fixed, so later tests and
		// queries can refer to them by number.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			// Each code yields two status rows: 9xx of type WO and 8xx of type PO (e.g. "10" gives
			// 910 and 810); the work order below uses 910.
			for (String code : new String[] { "05", "10", "15", "20", "25", "30", "40", "50" }) {
				s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (9" + code + ", '" + code + "', 'WO')");
				s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (8" + code + ", '" + code + "', 'PO')");
			}
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9301, 1, 'DEFPREQSUPPLIERPRIORITY', '0')");
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)");
			s.executeUpdate("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE, CURRENCY_ID) values (30, 300, 'Weaver', 0, 1)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, RECORDPASSIVESTOCK, SUPPLIER_ID) values (10, 'SHIRT', 1, 'Y', 30)");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')");
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')");
			// Minimum order 0 and box quantity 1 leave a shirt request unrounded, so the open
			// quantity of 4 reaches the request and the order line unchanged.
			s.executeUpdate("insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, SUPPLIERPRODUCTCODE, ACTIVE, MINORDERQTY, BOXQUANTITY, DELIVERYDAYS)"
					+ " values (31, 30, 'W-SHIRT', 'Y', 0, 1, 5)");
			s.executeUpdate("insert into PRODUCTSIZEPERSUPPRODUCT (PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (32, 31, 10, 20)");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, USEWORKORDERPICKING) values (40, 'S1', 'Stock', 'N')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (42, 40, 'IN')");
			s.executeUpdate("insert into STOCKROOMSUPPLIER (STOCKROOMSUPPLIER_ID, STOCKROOM_ID, SUPPLIER_ID) values (41, 40, 30)");
			// Work order 4711 is processed by stock room 40, which supplier 30 is linked to above.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, DELIVERFROM, STATUS_ID, PROCESSINGSTOCKROOM_ID, BUSINESSUNIT_ID,"
					+ " NEEDEDDATE) values (96, 4711, 6, 1, 910, 40, 1, date '2030-01-15')");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID,"
					+ " QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYFILLED, QUANTITYPICKED) values (97, 96, 10, 20, 50, 5, 1, 0, 0)");
		}
		// The business calls below run in the nested session started here, with English as its
		// current language.
		Session session = GarmentData.session();
		Language english = new Language();
		english.setCode("EN");
		session.setCurrentLanguage(english);
		AppServer.startNestedSession(session);
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	/**
	 * Returns a single numeric query result as a long, through GarmentData.
	 */
	private static long value(String sql) throws Exception {
		return GarmentData.value(URL, sql);
	}

	/**
	 * Minimum stock of stock room 43 for supplier 30: shirt XL (min 20, 7 on stock, 2 reserved, 3
	 * ordered) and trousers M (min 15, 4 on stock, minimum order 10 in boxes of 6) are requested, the
	 * covered shirt L and the cap of another supplier are not.
	 */
	@Test
	void minimumStockBecomesRequestsOfTheShortfall() throws Exception {
		// These rows belong only to this test and use stock room 43, so the direct issue test,
		// which filters on stock room 40, does not see them.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE, CURRENCY_ID) values (36, 360, 'Hatter', 0, 1)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, RECORDPASSIVESTOCK, SUPPLIER_ID) values (11, 'TROUSERS', 1, 'Y', 30),"
					+ " (12, 'CAP', 1, 'Y', 36)");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (21, 'M'), (22, 'L')");
			// Trousers: minimum order 10 in boxes of 6, which rounds the request computed below.
			s.executeUpdate("insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, SUPPLIERPRODUCTCODE, ACTIVE, MINORDERQTY, BOXQUANTITY, DELIVERYDAYS)"
					+ " values (33, 30, 'W-TROUSERS', 'Y', 10, 6, 5)");
			s.executeUpdate("insert into PRODUCTSIZEPERSUPPRODUCT (PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (34, 33, 11, 21)");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, USEWORKORDERPICKING) values (43, 'S2', 'Store', 'N')");
			s.executeUpdate("insert into STOCKROOMSUPPLIER (STOCKROOMSUPPLIER_ID, STOCKROOM_ID, SUPPLIER_ID) values (44, 43, 30), (45, 43, 36)");
			// Minimum levels: shirt XL 20, trousers M 15, shirt L 5 (all supplier 30), cap M 5
			// (supplier 36).
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, MINQTYNEW, DEFAULTSUPPLIER_ID)"
					+ " values (60, 43, 10, 20, 20, 30), (61, 43, 11, 21, 15, 30), (62, 43, 10, 22, 5, 30), (63, 43, 12, 21, 5, 36)");
			// Shirt XL: 20 - (7 - 2 + 3) = 12 short. Trousers M: 15 - 4 = 11, raised to at least
			// 10 and to whole boxes of 6, giving 12. Shirt L: 6 on stock covers 5. Cap: 0 on
			// stock, but its supplier is 36.
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
					+ " QTYNONUNIQUERESERVED, QTYNONUNIQUEORDERED) values (70, 60, 50, 7, 2, 3), (71, 61, 50, 4, 0, 0), (72, 62, 50, 6, 0, 0), (73, 63, 50, 0, 0, 0)");
		}
		Transaction t = Transaction.begin();
		// Only supplier 30 is passed, so the cap of supplier 36 stays unrequested even though it
		// is short.
		Main.getBean(PurchaseRequestGenerator.class).generatePurchaseRequests(null, new StockRoom(43), true, false, -1, 0, 0, null, null,
				new Supplier(30), null, 0, null, false, false, false, null, -1, false, false);
		// The transaction must end before the assertions, because they read through a separate
		// connection.
		t.end(true);
		String requested = "select QUANTITYORDER from PURCHASEREQUEST where STOCKROOM_ID = 43 and PRODUCT_ID = %d and SIZEDEFINITION_ID = %d";
		assertEquals(12, value(String.format(requested, 10, 20)));
		assertEquals(12, value(String.format(requested, 11, 21)));
		// Exactly the two short items of supplier 30; the covered shirt L and the cap give no
		// rows.
		assertEquals(2, value("select count(*) from PURCHASEREQUEST where STOCKROOM_ID = 43"));
	}

	@Test
	void directIssueWorkOrderBecomesPurchaseRequestAndOrder() throws Exception {
		StockRoom stockRoom = new StockRoom(40);
		Transaction t = Transaction.begin();
		PurchaseRequestGenerator generator = Main.getBean(PurchaseRequestGenerator.class);
		// Unlike the call in the minimum stock test, the boolean flags after the stock room are
		// swapped, no supplier is passed, and a later flag is true.
		generator.generatePurchaseRequests(null, stockRoom, false, true, -1, 0, 0, null, null, null, null, 0, null, false, true, false, null, -1,
				false, false);
		t.end(true);
		long requestID = value("select PURCHASEREQUEST_ID from PURCHASEREQUEST where STOCKROOM_ID = 40 and PRODUCT_ID = 10 and SIZEDEFINITION_ID = 20");
		// The request holds the work order line's open quantity of 4.
		assertEquals(4, value("select REQUESTEDDIRECTISSUE from PURCHASEREQUEST where PURCHASEREQUEST_ID = " + requestID));
		// Supplier 30 comes from the product's supplier, since none was passed to the generator.
		assertEquals(30, value("select SUPPLIER_ID from PURCHASEREQUEST where PURCHASEREQUEST_ID = " + requestID));
		// The work order line now points to the request it gave rise to.
		assertEquals(requestID, value("select PURCHASEREQUEST_ID from WORKORDERLINE where WORKORDERLINE_ID = 97"));

		t = Transaction.begin();
		SelectionCriteria sc = new SelectionCriteria();
		// Selects the requests of stock room 40 only, so requests of stock room 43 are left out.
		sc.addCondition("stockRoom", SelectionCriteria.EQUAL, 40L, 9);
		ArrayList<PurchaseRequest> requests = new ArrayList<>(Main.getBean(IPDPurchaseRequest.class).getCollection(sc));
		// Each request's supplier is loaded before the requests are turned into orders.
		for (PurchaseRequest request : requests) {
			Main.getBean(IPDSupplier.class).loadInfo(request.getSupplier());
		}
		Main.getBean(PurchaseRequestGenerator.class).createPurchaseOrders(requests, 2);
		t.end(true);
		// Finds the order line through its header, for supplier 30 and stock room 40, and the
		// shirt XL.
		long lineID = value("select L.PURCHASEORDERLINE_ID from PURCHASEORDERLINE L join PURCHASEORDERHEADER H on H.PURCHASEORDERHEADER_ID"
				+ " = L.PURCHASEORDERHEADER_ID where H.SUPPLIER_ID = 30 and H.STOCKROOM_ID = 40 and L.PRODUCT_ID = 10 and L.SIZEDEFINITION_ID = 20");
		// The order line takes over the request quantity of 4.
		assertEquals(4, value("select QUANTITYORDERED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = " + lineID));
		assertEquals(lineID, value("select PURCHASEORDERLINE_ID from WORKORDERLINE where WORKORDERLINE_ID = 97"));

		// the delivery of the order is checked in at the stock room's check-in location
		PurchaseOrderLine line = new PurchaseOrderLine(lineID);
		Main.getBean(IPDPurchaseOrderLine.class).loadInfo(line);
		// The check-in takes a header object, so the header is built from the id the loaded line
		// refers to and then loaded itself.
		PurchaseOrderHeader header = new PurchaseOrderHeader(line.getPurchaseOrderHeader().getID());
		Main.getBean(IPDPurchaseOrderHeader.class).loadInfo(header);
		DTOPurchaseOrderLine delivered = new DTOPurchaseOrderLine();
		delivered.setPurchaseOrderLine(line);
		delivered.setQuantityToCheckIn(4);
		// Checks in all 4 ordered at location 42 ('IN' of stock room 40) and expects the call to
		// report success.
		assertTrue(Main.getBean(StockRoomMgr.class).checkInItemsInStockFromPO(header, stockRoom, new StockRoomLocation(42),
				Arrays.asList(delivered), -1, 1, "DN-1"));
		// The order line records the 4 received.
		assertEquals(4, value("select QUANTITYRECEIVED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = " + lineID));
		// The 4 land as non-unique stock at location 42, found through the grade reservation and
		// the stock definition for shirt XL.
		assertEquals(4, value("select Q.QTYNONUNIQUE from STOCKQUANTITY Q join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID"
				+ " = Q.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID"
				+ " where Q.STOCKROOMLOCATION_ID = 42 and C.PRODUCT_ID = 10 and C.SIZEDEFINITION_ID = 20"));
	}
}
