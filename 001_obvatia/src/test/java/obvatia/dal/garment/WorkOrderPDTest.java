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
import obvatia.bl.garment.WorkOrderLine;

/** Jobs 56-59: work orders, their lines and the stock rooms' stock as the garment part reads and writes them. */
class WorkOrderPDTest {

	private static final String URL = TestServer.dbUrl(WorkOrderPDTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(WorkOrderPDTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (91, 'S1', 'Main')");
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (92, 91, 93, 94)");
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (95, 92, 7, 2)");
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, PROCESSINGSTOCKROOM_ID) values (96, 4711, 1, 91)");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) values (97, 96, 93, 94, 3)");
			s.executeUpdate("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY) values (98, 97, 95, 2)");
		}
	}

	@Test
	void aFilledWorkOrderIsCompletedAndNoLongerOpen() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '30', 'WO')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (940, '40', 'WO')");
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, WEAREREMPLOYMENT_LINK_ID) values (86, 4712, 1, 85)");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED, QUANTITYFILLED) values (87, 86, 93, 2, 2)");
		}
		PDWorkOrder workOrders = Main.getBean(PDWorkOrder.class);
		assertEquals(1, workOrders.countWorkOrdersOnWearer(85));
		assertEquals(930, workOrders.updateWorkOrderStatus(86));
		assertEquals(0, workOrders.countWorkOrdersOnWearer(85));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				java.sql.ResultSet rs = s.executeQuery("select COMPLETIONDATE from WORKORDER where WORKORDER_ID = 86")) {
			rs.next();
			assertTrue(rs.getDate(1) != null);
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void stockWorkOrderAndLinesAreReadAndUpdated() throws Exception {
		PDStockRoom stockRooms = Main.getBean(PDStockRoom.class);
		assertEquals(5, stockRooms.getAvailableStock(91, false, 93, 94, 0, false, false, false, 0));
		assertEquals(7, stockRooms.getActualStock(91, 93, 0, 0, false, false));
		PDWorkOrderLine lines = Main.getBean(PDWorkOrderLine.class);
		assertEquals(4711, lines.getParentWONumber(97));
		assertTrue(lines.isSales(0, 97));
		assertEquals(1, lines.updateWOLPurchaseRequest(95, 99));
		assertTrue(lines.isWOLLinkedToPurchaseRequisition(97));
		WorkOrderLine line = lines.getWorkOrderLineForReplacement(96, 93, 94, 0, 0);
		assertEquals(3, line.getQuantityOrdered());
		PDWorkOrder workOrders = Main.getBean(PDWorkOrder.class);
		assertEquals(91, workOrders.getProcessingStockroom(96));
		assertEquals(2, workOrders.getOrderedQtyByReservation(91, 93, 94, 1, 0));
		workOrders.updateWorkOrderStatusToCancel(96);
		assertFalse(workOrders.hasOpenWOL(96));
		assertEquals(96, workOrders.getWorkOrderByNumber(4711).getID());
	}
}
