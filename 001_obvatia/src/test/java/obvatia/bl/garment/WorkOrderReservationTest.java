/*
 * Checks how reserving a work order line that is delivered from stock splits its quantity between
 * two stock rooms servicing business unit 1. Stock room 40 (priority 1) has 2 shirts XL of the new
 * grade at location 42; stock room 46 (priority 2) is marked as the purchase stock room. The line
 * orders 3, so the test expects 2 reserved on stock room 40's grade row and the remaining 1 on
 * stock room 46.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;

/**
 * A work order line delivered from stock reserves what the stock room servicing the
 * business unit has of its product, size and grade; the rest is reserved on the purchase stock room.
 */
class WorkOrderReservationTest {

	/**
	 * Created from the test class, as in TestServer.start; shared by the inserts and the value()
	 * queries.
	 */
	private static final String URL = TestServer.dbUrl(WorkOrderReservationTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(WorkOrderReservationTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (910, '10', 'WO')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, RECORDPASSIVESTOCK) values (10, 'SHIRT', 1, 'Y')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')");
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, USEWORKORDERPICKING) values (40, 'S1', 'Stock', 'N')");
			// Priority 1 and PURCHASESTOCKROOM 'N': this is the stock room whose stock is reserved
			// first.
			s.executeUpdate("insert into STOCKROOMSSERVICINGBU (STOCKROOMSSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY, PURCHASESTOCKROOM)"
					+ " values (41, 40, 1, 1, 'N')");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, USEWORKORDERPICKING) values (46, 'S2', 'Purchase', 'N')");
			// Priority 2 and PURCHASESTOCKROOM 'Y': receives whatever stock room 40 cannot cover.
			s.executeUpdate("insert into STOCKROOMSSERVICINGBU (STOCKROOMSSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY, PURCHASESTOCKROOM)"
					+ " values (47, 46, 1, 2, 'Y')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (42, 40, 'A1')");
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (43, 40, 10, 20)");
			// Grade row 44 has 2 non-unique items, none of them reserved yet.
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
					+ " QTYNONUNIQUERESERVED, QTYUNIQUERESERVED) values (44, 43, 50, 2, 0, 0)");
			s.executeUpdate("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (45, 44, 42, 2)");
			// DELIVERFROM 2 here, where the direct issue work order in the purchasing test uses 1.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, DELIVERFROM, STATUS_ID, PROCESSINGSTOCKROOM_ID, BUSINESSUNIT_ID)"
					+ " values (96, 4711, 6, 2, 910, 40, 1)");
			// 3 ordered, 0 filled: one more than stock room 40 has.
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID,"
					+ " QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYFILLED) values (97, 96, 10, 20, 50, 3, 0, 0)");
		}
		GarmentData.startSession();
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	private static long value(String sql) throws Exception {
		return GarmentData.value(URL, sql);
	}

	@Test
	void theLineReservesTheStockThereIsAndTheRestOnThePurchaseStockRoom() throws Exception {
		// Reserves inside a transaction ended with true, so the JDBC queries below see the result.
		Transaction t = Transaction.begin();
		Main.getBean(GarmentService.class).makeReservations(97, 2);
		t.end(true);
		// NVL turns a missing reservation into 0 rather than null, so a failed reservation shows
		// up as 0. Stock type 1 rows on grade 44 must add up to the 2 on stock.
		assertEquals(2, value("select NVL(sum(QUANTITY), 0) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 97 and STOCKRESERVATIONPERGRADE_ID = 44"
				+ " and STOCKTYPE = 1"));
		// The reserved counter of grade row 44 goes from 0 to 2, all its stock.
		assertEquals(2, value("select QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 44"));
		// The rest, 3 - 2 = 1, is reserved on the same product, size and grade in purchase stock
		// room 46.
		assertEquals(1, value("select NVL(sum(R.QUANTITY), 0) from WORKORDERLINERESERVATION R join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID"
				+ " = R.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID"
				+ " where R.WORKORDERLINE_ID = 97 and C.STOCKROOM_ID = 46 and C.PRODUCT_ID = 10 and C.SIZEDEFINITION_ID = 20 and B.QUALITYGRADE_ID = 50"));
	}
}
