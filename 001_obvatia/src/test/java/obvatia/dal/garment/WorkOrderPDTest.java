/*
 * Exercises the work order, work order line, stock room, stock room location, stock transfer,
 * wearer inventory and wearer employment data beans through Main.getBean against a seeded test
 * database. start seeds stock room 91 and work order 96, which
 * stockWorkOrderAndLinesAreReadAndUpdated uses. The other tests insert their own rows under
 * separate IDs, and some look-ups also read rows from the seed. The class has no method order, so
 * each test relies only on the seed and its own rows, plus the shared stock room 91 rows that are
 * never changed.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.GarmentData;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrderLine;

/** Work orders, their lines and the stock rooms' stock as the garment part reads and writes them. */
class WorkOrderPDTest {

	/**
	 * Every connection in this class, and the GarmentData.value reads, use this per-class URL.
	 */
	private static final String URL = TestServer.dbUrl(WorkOrderPDTest.class);

	@BeforeAll
	static void start() throws Exception {
		// The server must be running before the seed rows below are inserted.
		TestServer.start(WorkOrderPDTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (91, 'S1', 'Main')");
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (92, 91, 93, 94)");
			// Reservation 95 holds 7 non-unique items, 2 of them reserved. The stock checks later
			// derive actual stock 7 and available 5 from these figures.
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (95, 92, 7, 2)");
			// Work order 96 processes in stock room 91 and has origin 1. The isSales check later
			// relies on that origin.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, PROCESSINGSTOCKROOM_ID) values (96, 4711, 1, 91)");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) values (97, 96, 93, 94, 3)");
			s.executeUpdate("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY) values (98, 97, 95, 2)");
		}
	}

	@Test
	void aFilledWorkOrderIsCompletedAndNoLongerOpen() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Two work order statuses are available, so the next step shows which of them a fully
			// filled order gets.
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '30', 'WO')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (940, '40', 'WO')");
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, WEAREREMPLOYMENT_LINK_ID) values (86, 4712, 1, 85)");
			// The only line is filled in full, 2 of 2 ordered.
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED, QUANTITYFILLED) values (87, 86, 93, 2, 2)");
		}
		PDWorkOrder workOrders = Main.getBean(PDWorkOrder.class);
		// Before the status update, work order 86 counts as one open order on wearer employment
		// 85.
		assertEquals(1, workOrders.countWorkOrdersOnWearer(85));
		// The method returns the new status ID. With every line filled it picks 930, the status
		// coded '30', not 940.
		assertEquals(930, workOrders.updateWorkOrderStatus(86));
		// Once completed, the order is no longer counted for employment 85.
		assertEquals(0, workOrders.countWorkOrdersOnWearer(85));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				java.sql.ResultSet rs = s.executeQuery("select COMPLETIONDATE from WORKORDER where WORKORDER_ID = 86")) {
			rs.next();
			// The completion date is checked only for being set, not for its value.
			assertTrue(rs.getDate(1) != null);
		}
	}

	/**
	 * Look-ups as the first-commit callers pass their arguments: a stock reservation per grade (purchase requests, rag),
	 * delivery notes (sales order invoice), the stop moved from and to, the work order (exchange charge), the stock room
	 * (purchase request generation, work order issue, delivery note stock), a route control (truck stock), a loss invoice line
	 * (settlement) and a wearer employment (smart barcodes, two look-ups); an open work order replacing an inventory line (settlement); the status a
	 * route check-in gives a work order.
	 */
	@Test
	void lookUpsReadTheArgumentsTheCallersPass() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, REGISTERPICKING) values (306, 'S3', 'Central', 'Y')");
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (305, 306, 307, 308)");
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QTYNONUNIQUE) values (304, 305, 4)");
			// PRODUCTSIZE names stock room 306 as the default for product 307 in size 308.
			// getDefaultStockroomForPLPC resolves to it later.
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, DEFAULTSTOCKROOM_ID) values (307, 308, 306)");
			s.executeUpdate("insert into WEARER (WEARER_ID) values (325)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (314, 325)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVCOG, LOSSCHARGEINVOICELINE_ID)"
					+ " values (315, 314, 307, 308, 1, 324)");
			s.executeUpdate("insert into PURCHASEREQUEST (PURCHASEREQUEST_ID, STOCKROOM_ID) values (316, 306)");
			// Work order 301 has origin 6 and stop 312. The stop move later returns that origin
			// together with the ID.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, STOP_ID, REFERENCENUMBER, NEEDEDDATE) values (301, 4801, 6, 312, 'PO-77', DATE '2030-02-01')");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED, OLDWEARERINVENTORY_ID, PURCHASEREQUEST_ID)"
					+ " values (302, 301, 307, 3, 315, 316)");
			s.executeUpdate("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY) values (303, 302, 304, 3)");
			// Packing note 311 points through SALESNOTE_ID to work order 301, which is where the
			// invoice reference number comes from.
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, SALESNOTE_ID) values (311, 301)");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (317, 306, 'A1')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE, CATEGORY) values (319, 306, 'IN', 'CHECKIN')");
			s.executeUpdate("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (318, 304, 317, 4)");
			// Route control 320 reaches truck 321, and the truck reaches location 317.
			// getStockRoomLocationForRouteControl follows that chain.
			s.executeUpdate("insert into TRUCK (TRUCK_ID, STOCKROOMLOCATION_ID) values (321, 317)");
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, TRUCK_ID) values (320, 321)");
			s.executeUpdate("insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, PURCHASEORDER_ID, TOSTOCKROOM_ID) values (323, 322, 306)");
		}
		PDWorkOrder workOrders = Main.getBean(PDWorkOrder.class);
		assertEquals(java.sql.Date.valueOf("2030-02-01"), workOrders.getFirstNeededDate(304, false));
		assertEquals("PO-77", workOrders.getReferenceNumberForInvoice(java.util.Arrays.asList(311L)));
		assertTrue(workOrders.existsCOGItemReplacedByWorkOrder(301, 314));
		assertTrue(workOrders.existsWorkOrderLine(new obvatia.bl.garment.WearerInventory(315)));
		// The move from stop 312 to stop 313 returns each moved order as a pair of ID and origin.
		// Here that is one pair, 301 with origin 6.
		assertEquals("[[301, 6]]", workOrders.updateMountingAndSalesOrdersToMove(0, 312, null, 313).toString());
		assertEquals(313, GarmentData.value(URL, "select STOP_ID from WORKORDER where WORKORDER_ID = 301"));
		Main.getBean(PDWorkOrderLine.class).clearPurchaseRequestInfo(306);
		assertEquals(0, GarmentData.value(URL, "select count(PURCHASEREQUEST_ID) from WORKORDERLINE where WORKORDERLINE_ID = 302"));
		PDStockRoom stockRooms = Main.getBean(PDStockRoom.class);
		assertEquals(306, stockRooms.getDefaultStockroomForPLPC(0, 307, 308, 0, -1, true, 1).getID());
		// This is found from reservation 304 through definition 305 to stock room 306, whose
		// REGISTERPICKING is 'Y'.
		assertTrue(stockRooms.isStockRegisterPicking(304));
		PDStockRoomLocation locations = Main.getBean(PDStockRoomLocation.class);
		StockRoomLocation withQty = (StockRoomLocation) locations.getStockRoomLocationsWithQty(306, 304).get(0);
		// Location 317 holds 4 items of reservation 304 through STOCKQUANTITY row 318. Location
		// 319 holds none, so 317 is the first entry.
		assertEquals(4, withQty.getNoOfItemsStocked());
		// Of stock room 306's two locations, only 319 has the CHECKIN category.
		assertEquals(319, locations.getCheckInStockRoomLocation(306));
		assertEquals(317, locations.getStockRoomLocationForRouteControl(320).getID());
		// Transfer header 323 matches both purchase order 322 and target stock room 306.
		assertEquals(323, Main.getBean(PDStockTransferHeader.class).getStockTransferHeaderForPurchaseOrder(1, 306, 322).getID());
		Main.getBean(PDWearerInventory.class).updateLossChargeDate(324, java.sql.Date.valueOf("2030-03-01"));
		assertEquals(1, GarmentData.value(URL, "select count(*) from WEARERINVENTORY where WEARERINVENTORY_ID = 315 and LOSSCHARGEDATE = DATE '2030-03-01'"));
		assertEquals(325, Main.getBean(PDWearerEmployment.class).loadWearerAndEmployments(314).getID());
		// Employment 314 has one inventory line for product 307, so the first size returned is
		// 308.
		assertEquals(308, Main.getBean(PDWearerInventory.class).getWearerInventorySizesForProduct(314, 307, java.sql.Date.valueOf("2030-01-01")).get(0).getID());
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (3905, '05', 'WO')");
		}
		// The status code '05' must resolve to work order status 3905, which is inserted just
		// above.
		workOrders.updateWorkOrderFromWebClientX(301, "05", false);
		assertEquals(3905, workOrders.getStatusID(301));
	}

	@AfterAll
	static void stop() {
		// Stops the test server that start launched once every test has run.
		TestServer.stop();
	}

	@Test
	void stockWorkOrderAndLinesAreReadAndUpdated() throws Exception {
		PDStockRoom stockRooms = Main.getBean(PDStockRoom.class);
		// Available stock is the on-hand quantity minus the reserved quantity: 7 − 2 = 5.
		assertEquals(5, stockRooms.getAvailableStock(91, false, 93, 94, 0, false, false, false, 0));
		assertEquals(7, stockRooms.getActualStock(91, 93, 0, 0, false, false));
		PDWorkOrderLine lines = Main.getBean(PDWorkOrderLine.class);
		assertEquals(4711, lines.getParentWONumber(97));
		assertFalse(lines.isSales(0, 97)); // a wearer order (origin 1) is no sale
		// Returns 1 because one line, 97, is linked to reservation per grade 95 through
		// reservation 98. The link check on the next line depends on this update.
		assertEquals(1, lines.updateWOLPurchaseRequest(95, 99));
		assertTrue(lines.isWOLLinkedToPurchaseRequisition(97));
		WorkOrderLine line = lines.getWorkOrderLineForReplacement(96, 93, 94, 0, 0);
		assertEquals(3, line.getQuantityOrdered());
		PDWorkOrder workOrders = Main.getBean(PDWorkOrder.class);
		assertEquals(91, workOrders.getProcessingStockroom(96));
		assertEquals(2, workOrders.getOrderedQtyByReservation(91, 93, 94, 1, 0));
		// The cancel runs after every read that needs work order 96 open. hasOpenWOL then shows
		// that no open line is left.
		workOrders.updateWorkOrderStatusToCancel(96);
		assertFalse(workOrders.hasOpenWOL(96));
		// The number lookup still finds the order after cancellation.
		assertEquals(96, workOrders.getWorkOrderByNumber(4711).getID());
	}

	/** A sales order line with 10 % discount: its emblems' net amount is discounted too. */
	@Test
	void discountedEmblemsCountNetInTheSalesOrder() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN) values (601, 4901, 6)");
			// The sales order line has a sales price of 10 and a discount of 10, where the
			// discount is a percentage.
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED, SALESPRICE, DISCOUNT) values (602, 601, 93, 1, 10, 10)");
			s.executeUpdate("insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, QTYREQUESTED, SALESPRICE) values (603, 602, 2, 5)");
		}
		// The emblems come to 2 × 5 = 10 gross, and the line's 10 % discount leaves 9. The line's
		// own price of 10 is not part of this total.
		assertEquals(9.0, Main.getBean(PDWorkOrder.class).getSalesOrderLinesEmblemTotalNetAmount(601), 0.001);
	}
}
