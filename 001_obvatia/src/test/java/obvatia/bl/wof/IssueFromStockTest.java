/*
 * Seeds one plant, customer, wearer, product size and finishing method, a stockroom with
 * quantities reserved per grade, a work order with a line and its reservation, and one unique
 * stock item. Each test then calls the issue processing bean inside a transaction and checks the
 * resulting rows with direct SQL. Both tests share the seeded rows and the session started before
 * all tests. The second test adds its own grade, reservation per grade, line and line reservation
 * on the same work order 96 and wearer inventory 8.
 */
package obvatia.bl.wof;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.GarmentData;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dto.wof.request.ProcessRequestDTO;
import obvatia.dto.wof.request.ScanRequestDTO;

/**
 * A unique stock item scanned for a wearer's work order line is issued to the wearer: the
 * item gets the wearer's inventory and customer, the line is filled and the reservation and stock used up.
 */
class IssueFromStockTest {

	/**
	 * Database URL keyed by this test class; the seeding connection and every value() lookup use
	 * it, and TestServer.start receives the same class.
	 */
	private static final String URL = TestServer.dbUrl(IssueFromStockTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(IssueFromStockTest.class);
		// Plain JDBC connection, in auto-commit as DriverManager connections are by default, so
		// the seed rows are committed before the processing runs.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			// Work order statuses 910, 930 and 940 carry codes '10', '30' and '40'; the work order
			// starts at 910 and is expected at 930 after the issue.
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (910, '10', 'WO')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '30', 'WO')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (940, '40', 'WO')");
			// Two statuses of type 'UI'; the issued item is expected to end at 920, the one with
			// code '20'.
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'UI')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (921, '30', 'UI')");
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (11, 1, 10)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (5, 5, 'Customer')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (6, 5, 1, 'Wearer')");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (7, 6)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, RECORDPASSIVESTOCK) values (10, 'SHIRT', 1, 'Y')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')");
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (30, 'F')");
			// Grade 50 is the grade of the reservation per grade, the line's requested grade and
			// the item's fixed info.
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')");
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9, 'NEW', 1)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (31, 5, 10, 20, 30, DATE '2000-01-01')");
			// Wearer inventory 8 of employment 7 allows at most 1 and has 0 in circulation, so one
			// issue should raise CIRCINVENTORY from 0 to 1.
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY) values (8, 7, 10, 20, 30, 1, 0)");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, USEWORKORDERPICKING) values (40, 'S1', 'Stock', 'N')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (42, 40, 'A1')");
			s.executeUpdate("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (43, 40, 10, 20)");
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, SUMQTYUNIQUE,"
					+ " QTYUNIQUERESERVED) values (44, 43, 50, 1, 1)");
			// Work order 96 for customer 5 and employment 7 is processed in stockroom 40 and
			// starts at status 910.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, DELIVERFROM, STATUS_ID, PROCESSINGSTOCKROOM_ID, BUSINESSUNIT_ID,"
					+ " CUSTOMER_ID, WEAREREMPLOYMENT_LINK_ID, STARTRENTFROM, NEEDEDDATE) values (96, 4711, 1, 2, 910, 40, 1, 5, 7, 1, DATE '2030-01-01')");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ " REQUESTEDGRADE_ID, REASONCODE_ID, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYFILLED) values (97, 96, 10, 20, 30, 50, 9, 1, 0, 0)");
			s.executeUpdate("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE,"
					+ " SEQUENCENUMBER, QUANTITY) values (98, 97, 44, 1, 0, 1)");
			s.executeUpdate("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (60, 60, 'Supplier')");
			// Fixed info 100 and unique item 99 point at each other; the fixed info places the
			// item at location 42 of stockroom 40 with grade 50.
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID, SUPPLIER_ID,"
					+ " LASTONSTOCKDATE) values (100, 99, 42, 50, 60, DATE '2020-01-01')");
			// Item 99, primary id 'A99', has the line's product and size but no customer; the test
			// expects customer 5 afterwards.
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID, BUSINESSUNIT_ID)"
					+ " values (99, 'A99', 10, 20, 2, 100, 1)");
		}
		// Opened only after the seed rows exist, and ended again in stop.
		GarmentData.startSession();
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	/**
	 * Reads one number by SQL; every check after processing goes through it.
	 */
	private static long value(String sql) throws Exception {
		return GarmentData.value(URL, sql);
	}

	@Test
	void aScannedStockItemIsIssuedToTheWearer() throws Exception {
		ProcessRequestDTO request = new ProcessRequestDTO();
		ScanRequestDTO scan = new ScanRequestDTO();
		scan.setUniqueItemID(99);
		scan.setPrimaryCode("A99");
		request.setScanRequest(scan);
		request.setWorkOrderLineID(97);
		request.setStockReservationPerGradeID(44);
		request.setStockType(1);
		// The checks below read through value(), so they run only after end(true).
		Transaction t = Transaction.begin();
		Main.getBean(IssueGarmentWOFromStockProcessing.class).processForIssueWONonPoolItemFromUniqueStock(request);
		t.end(true);
		assertEquals(8, value("select WEARERINVENTORY_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = 99"));
		assertEquals(5, value("select CUSTOMER_ID from UNIQUEITEM where UNIQUEITEM_ID = 99"));
		assertEquals(920, value("select STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID = 99"));
		assertEquals(1, value("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = 97"));
		assertEquals(930, value("select STATUS_ID from WORKORDER where WORKORDER_ID = 96"));
		assertEquals(1, value("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 8"));
		assertEquals(0, value("select count(*) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 97"));
		assertEquals(-1, value("select sum(QUANTITY) from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 44"));
		// a rented garment's issue (100122), not a sale (100250)
		assertEquals(100122, value("select TRANSACTIONTYPE_ID from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 44"));
	}

	/** A new code scanned for a line reserved on non-unique stock becomes a new garment of the wearer. */
	@Test
	void aNewCodeFromNonUniqueStockIsIssuedToTheWearer() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (51, 'SECOND', 2, 'N', 'N')");
			s.executeUpdate("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE,"
					+ " QTYNONUNIQUERESERVED) values (54, 43, 51, 1, 1)");
			s.executeUpdate("update PRODUCT set SUPPLIER_ID = 60 where PRODUCT_ID = 10");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ " REQUESTEDGRADE_ID, REASONCODE_ID, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYFILLED) values (57, 96, 10, 20, 30, 51, 9, 1, 0, 0)");
			s.executeUpdate("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE,"
					+ " SEQUENCENUMBER, QUANTITY) values (58, 57, 54, 1, 1, 1)");
		}
		ProcessRequestDTO request = new ProcessRequestDTO();
		ScanRequestDTO scan = new ScanRequestDTO();
		// Only a primary code and no unique item id; 'N57' is not in the seed, so the item row is
		// expected to be created by the processing.
		scan.setPrimaryCode("N57");
		request.setScanRequest(scan);
		request.setWorkOrderLineID(57);
		request.setStockReservationPerGradeID(54);
		request.setStockType(1);
		// Sequence number 1 matches that of line reservation 58.
		request.setSequenceNumber(1);
		Transaction t = Transaction.begin();
		Main.getBean(IssueGarmentWOFromStockProcessing.class).processScannedItemFromNotUniqueStock(request);
		t.end(true);
		// The new item is found by its primary id through its non-pool row and must belong to
		// wearer inventory 8, the only wearer inventory seeded.
		assertEquals(8, value("select N.WEARERINVENTORY_ID from UNIQUEITEMNONPOOL N join UNIQUEITEM U on U.UNIQUEITEM_ID = N.UNIQUEITEM_ID where U.PRIMARYID = 'N57'"));
		assertEquals(1, value("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = 57"));
	}
}
