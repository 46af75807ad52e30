/*
 * Tests the stock room bean against a database of its own, started once for the class. start
 * inserts shared reference rows: product 10, size 20, grade 50, stock rooms 40 and 41 with their
 * locations, customers 71 and 72, and plant process 14 with a count folder. Each test then
 * receives stock with receiveItemIntoStock inside a Transaction and checks the resulting rows with
 * SQL through GarmentData.value and GarmentData.text. All tests share the database, so most of
 * them create their own stock room or location to keep their queries free of the others' rows.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
import obvatia.dal.Transaction;

/**
 * Non-unique garments are received into a stock room location, the general stock is moved
 * to a customer's related stock (another customer's stock stays), and a count corrects the stock.
 */
class StockRoomInventoryTest {

	/**
	 * The JDBC URL of the database that TestServer.start creates for this class; both the setup
	 * inserts and every assertion query use it.
	 */
	private static final String URL = TestServer.dbUrl(StockRoomInventoryTest.class);
	/** General stock of the product and size at location 42. */
	private static final String GENERAL = "select NVL(sum(Q.QTYNONUNIQUE), 0) from STOCKQUANTITY Q join STOCKRESERVATIONPERGRADE B"
			+ " on B.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM C"
			+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where Q.STOCKROOMLOCATION_ID = 42 and NVL(C.CUSTOMER_ID, -1) = ";

	/**
	 * Set in start and written into the HHTSTOCKCOUNTFOLDER setting; fifoValuesAndCountFile drops
	 * a count file here for process 14 to read.
	 */
	private static java.io.File countFolder;

	@BeforeAll
	static void start() throws Exception {
		// The server must be running before the connection below, because URL points at its
		// database.
		TestServer.start(StockRoomInventoryTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'SHIRT')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (40, 'S1', 'Stock')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (42, 40, 'A1')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (43, 40, 'A2')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (9110, '10', 'UI')");
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (9210, 1, 10)");
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (71, 5001, 'Hotel')");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (72, 5002, 'Clinic')");
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (41, 'S2', 'Spare')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (44, 41, 'B1')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (45, 41, 'B2')");
			// The folder is created before the SYSTEMSETTING insert because its path becomes that
			// setting's value.
			countFolder = java.nio.file.Files.createTempDirectory("hht").toFile();
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9301, 1, 'HHTSTOCKCOUNTFOLDER', '" + countFolder + "')");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (14, 'Stock counts of hand-held terminals')");
			// Gives process 14 an active plant process row for plant 1, which
			// TestServer.runPlantProcess(14) uses in fifoValuesAndCountFile.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (14, 'Y', 1, 14, 0, 1440, 1)");
		}
		// Starts only after the reference rows exist, so the session can see them.
		GarmentData.startSession();
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	private static long value(String sql) throws Exception {
		// Runs a query that returns a single number; the SQL must yield exactly one row and one
		// column.
		return GarmentData.value(URL, sql);
	}

	/**
	 * Receives qty non-unique pieces of product 10, size 20, grade 50 into stock room 40 at
	 * location 42; a customerID of -1 puts them in general stock.
	 */
	private static void receive(StockRoomMgr mgr, int qty, long customerID) throws Exception {
		// The location list and the quantity list are paired by index, so here the whole qty goes
		// to location 42.
		mgr.receiveItemIntoStock(false, false, null, -1, 40, 10, 20, 50, 0, 0, -1, false, customerID, new ArrayList<>(Arrays.asList(42L)),
				new ArrayList<>(Arrays.asList(qty)), false, null, null, null, null, -1, false, null, -1, false, null);
	}

	@Test
	void receiveMoveAndCountTheStock() throws Exception {
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		// Both receipts share one transaction, and end(true) commits them before the queries below
		// read the rows.
		Transaction t = Transaction.begin();
		receive(mgr, 6, -1);
		receive(mgr, 3, 72);
		t.end(true);
		// GENERAL with -1 matches rows whose CUSTOMER_ID is null, so only the 6 general pieces
		// count; customer 72's 3 are excluded.
		assertEquals(6, value(GENERAL + "-1"));
		assertEquals(2, value("select count(*) from STOCKTRANSACTION where QUANTITY in (6, 3) and STOCKROOMLOCATION_ID = 42"));

		// 5001 is the CUSTOMERNUMBER of customer 71 (inserted in start); the checks below show the
		// general 6 moved to it, leaving general stock at 0 and customer 72's 3 unchanged.
		mgr.moveStockProcess(null, 40, 40, 42, 42, null, null, null, null, 0, 0, false, false, 0, false, true, false, false, 5001, -1, false);
		assertEquals(0, value(GENERAL + "-1"));
		assertEquals(6, value(GENERAL + "71"));
		assertEquals(3, value(GENERAL + "72"));

		// Customer 71 has exactly one stock quantity after the move, so value returns its ID.
		long quantityID = value("select Q.STOCKQUANTITY_ID from STOCKQUANTITY Q join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID"
				+ " = Q.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where C.CUSTOMER_ID = 71");
		// Only the ID, the location and the counted quantity are set before correctStockQuantities
		// is called.
		StockQuantity counted = new StockQuantity(quantityID);
		counted.setStockRoomLocation(new StockRoomLocation(42));
		counted.setQtyCounted(4);
		mgr.correctStockQuantities(new ArrayList<>(Arrays.asList(counted)));
		// A count of 4 against a stock of 6 sets the quantity to 4 at both the quantity level and
		// the reservation level.
		assertEquals(4, value(GENERAL + "71"));
		assertEquals(4, value("select B.QTYNONUNIQUE from STOCKQUANTITY Q join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID"
				+ " = Q.STOCKRESERVATIONPERGRADE_ID where Q.STOCKQUANTITY_ID = " + quantityID));
		// The newest stock transaction records the correction as the counted minus the stocked
		// amount: 4 - 6 = -2.
		assertEquals(-2, value("select QUANTITY from STOCKTRANSACTION where STOCKTRANSACTION_ID = (select max(STOCKTRANSACTION_ID) from STOCKTRANSACTION)"));
		// The correction also stamps the location's last inventory check date.
		assertEquals(1, value("select count(*) from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = 42 and DATELASTINVCHECK is not null"));
	}

	/** A garment received by its ID code is in stock at location 43; the count of that location is not closed while it is not counted. */
	@Test
	void receiveAGarmentByItsIDCodeAndCountTheLocation() throws Exception {
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		Transaction t = Transaction.begin();
		// The true flag with code G-1001 receives the garment as a unique item with quantity 1 at
		// location 43.
		mgr.receiveItemIntoStock(true, false, "G-1001", -1, 40, 10, 20, 50, 0, 0, -1, false, -1, new ArrayList<>(Arrays.asList(43L)),
				new ArrayList<>(Arrays.asList(1)), false, null, null, null, null, -1, false, null, -1, false, null);
		t.end(true);
		// The unique item takes status 9110 and stay 9210 from start, and its fixed info records
		// location 43 and grade 50.
		assertEquals(1, value("select count(*) from UNIQUEITEM U join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID"
				+ " where U.PRIMARYID = 'G-1001' and U.POOLITEM = 0 and U.STATUS_ID = 9110 and U.STAY_ID = 9210 and U.PRODUCT_ID = 10"
				+ " and F.STOCKROOMLOCATION_ID = 43 and F.QUALITYGRADE_ID = 50"));
		// The receipt's stock transaction is flagged as a unique item transaction.
		assertEquals(1, value("select count(*) from STOCKTRANSACTION T join UNIQUEITEM U on U.UNIQUEITEM_ID = T.UNIQUEITEM_ID"
				+ " where U.PRIMARYID = 'G-1001' and T.STOCKROOMLOCATION_ID = 43 and T.QUANTITY = 1 and T.UNIQUEITEMTRANSACTION = 'Y'"));

		// Closing location 43 returns false while its garment is uncounted, so DATELASTINVCHECK
		// stays null; contrast this with location 42 in the first test.
		assertFalse(mgr.stockInventoryCloseLocation(-1, -1, -1, false, -1, 43, false));
		assertEquals(0, value("select count(*) from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = 43 and DATELASTINVCHECK is not null"));
	}

	/**
	 * FIFO values of stock room 41 (the FIFO valuation module is not licensed, so the receipt's value is laid in
	 * through the bean a receipt calls with it): a value changed, split and written off; then p14 reads a
	 * hand-held terminal's count of location 45.
	 */
	@Test
	void fifoValuesAndCountFile() throws Exception {
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		Transaction t = Transaction.begin();
		// Stock room 41 gets 4 pieces at location 44 and 2 at location 45, paired by index; the
		// count below relies on the 2 at location 45.
		mgr.receiveItemIntoStock(false, false, null, -1, 41, 10, 20, 50, 0, 0, -1, false, -1, new ArrayList<>(Arrays.asList(44L, 45L)),
				new ArrayList<>(Arrays.asList(4, 2)), false, null, null, null, null, -1, false, null, -1, false, null);
		t.end(true);
		t = Transaction.begin();
		// Only one quantity exists at location 44, so value returns the reservation that the count
		// file names.
		long srg = value("select STOCKRESERVATIONPERGRADE_ID from STOCKQUANTITY where STOCKROOMLOCATION_ID = 44");
		// Lays in one FIFO layer of 6 pieces at 3.0 for that reservation, then commits it.
		Main.getBean(obvatia.dal.garment.IPDStockData.class).addStockValueFifo(srg, 6, 3.0, 0, "");
		t.end(true);
		// piece values in tenths
		String fifo = "select listagg(cast(PIECEVALUE * 10 as integer) || 'x' || QTYACTUALSTOCK || '/' || QUANTITY, ' ') within group (order by STOCKVALUEFIFO_ID) from STOCKVALUEFIFO";

		t = Transaction.begin();
		// The read runs in its own transaction and ends with end(false), because nothing there
		// needs committing.
		StockValueFifo svf = (StockValueFifo) mgr.getStockValueFifo(value("select STOCKVALUEFIFO_ID from STOCKVALUEFIFO"));
		t.end(false);
		svf.setPieceValue(3.5);
		mgr.updateStockValueFifo(svf);
		// Splitting 2 pieces at 4 out of the 6 leaves 4 at the updated 3.5; the expected text
		// reads 35x4/4 40x2/2 because values are in tenths.
		mgr.splitStockValueFifo(svf, 2, 4, "split");
		assertEquals("35x4/4 40x2/2", GarmentData.text(URL, fifo));
		// The write-off brings the actual stock of both layers to 0 and adds a layer of all 6
		// pieces at 1.0, shown as 10x6/6.
		mgr.inventoryWriteOffStockValue(41, 10, null, null, 0, -1, 1, "write-off");
		assertEquals("35x0/4 40x0/2 10x6/6", GarmentData.text(URL, fifo));

		// A header line, then one row: location 45, the reservation srg and a counted quantity of
		// 3.
		java.nio.file.Files.write(new java.io.File(countFolder, "HHT1.csv").toPath(), Arrays.asList("LOCATION;RESERVATION;QUANTITY", "45;" + srg + ";3"));
		TestServer.runPlantProcess(14);
		// Location 45 held 2, so a count of 3 gives a stock difference of 3 - 2 = 1.
		assertEquals("3 1", GarmentData.text(URL, "select QTYCOUNTED || ' ' || STOCKDIFFERENCE from STOCKQUANTITY where STOCKROOMLOCATION_ID = 45"));
	}

	/** Of the shirt's sizes XL and L, stock room 46 holds XL after a receipt: the size not yet in it is L, as a new entry of the shirt in that size. */
	@Test
	void sizesOfAProductNotYetInAStockRoom() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (21, 'L')");
			// Product 10 is defined in sizes 20 (XL) and 21 (L); only XL is received into stock
			// room 46 below.
			s.executeUpdate("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (10, 20), (10, 21)");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (46, 'S3', 'Sizes')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (47, 46, 'C1')");
		}
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		Transaction t = Transaction.begin();
		mgr.receiveItemIntoStock(false, false, null, -1, 46, 10, 20, 50, 0, 0, -1, false, -1, new ArrayList<>(Arrays.asList(47L)),
				new ArrayList<>(Arrays.asList(2)), false, null, null, null, null, -1, false, null, -1, false, null);
		t.end(true);
		// Only L is missing from stock room 46; its ID of 0 marks an entry that has not been
		// stored yet.
		java.util.List<ProductPerStock> sizes = mgr.getAllSizesNotInStockForExistingProduct(10, 46);
		assertEquals(1, sizes.size());
		assertEquals(0, sizes.get(0).getID());
		assertEquals(21, sizes.get(0).getSizeDefinition().getID());
		assertEquals(10, sizes.get(0).getProduct().getID());
	}

	/** Stock room 60 receives 3 shirts at its check-in location 61 and 4 at location 62: its check-in monitor (no location chosen) shows the 3 at 61. */
	@Test
	void checkInMonitorOfAStockRoom() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (60, 'S4', 'Check-in')");
			// Only location 61 has category CHECKIN; location 62 has no category.
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE, CATEGORY) values (61, 60, 'IN', 'CHECKIN'),"
					+ " (62, 60, 'D1', null)");
		}
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		Transaction t = Transaction.begin();
		mgr.receiveItemIntoStock(false, false, null, -1, 60, 10, 20, 50, 0, 0, -1, false, -1, new ArrayList<>(Arrays.asList(61L, 62L)),
				new ArrayList<>(Arrays.asList(3, 4)), false, null, null, null, null, -1, false, null, -1, false, null);
		t.end(true);
		// With -1 for the location, the monitor shows only the check-in location, so the 4 pieces
		// at location 62 do not appear.
		ArrayList<obvatia.dto.garment.DTOCheckinMonitor> lines = mgr.getCheckinMonitorLines(60, false, -1);
		assertEquals(1, lines.size());
		assertEquals(61, lines.get(0).getStockRoomLocationID());
		assertEquals(3, lines.get(0).getQuantity());
	}

	/**
	 * Location 73 holds shirts XL and M and the coats G-7001 and G-7002; the shirts XL and the coat G-7001 are chosen and moved
	 * to location 74, the rest stays.
	 */
	@Test
	void chosenItemsOfALocationAreMoved() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (13, 'COAT')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (22, 'M')");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (70, 'S5', 'Moves')");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (73, 70, 'E1'), (74, 70, 'E2')");
		}
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		Transaction t = Transaction.begin();
		// Size 20 (XL) receives 5 shirts and size 22 (M) receives 2, all at location 73.
		for (long size : new long[] { 20, 22 }) {
			mgr.receiveItemIntoStock(false, false, null, -1, 70, 10, size, 50, 0, 0, -1, false, -1, new ArrayList<>(Arrays.asList(73L)),
					new ArrayList<>(Arrays.asList(size == 20 ? 5 : 2)), false, null, null, null, null, -1, false, null, -1, false, null);
		}
		// The two coats of product 13 are received as unique items, one each at location 73.
		for (String code : new String[] { "G-7001", "G-7002" }) {
			mgr.receiveItemIntoStock(true, false, code, -1, 70, 13, 20, 50, 0, 0, -1, false, -1, new ArrayList<>(Arrays.asList(73L)),
					new ArrayList<>(Arrays.asList(1)), false, null, null, null, null, -1, false, null, -1, false, null);
		}
		t.end(true);
		// the shirts listed are M and XL; XL is chosen
		ArrayList shirtsXL = new ArrayList<>(mgr.getAllProductsForMoveStockWithinStockroom(73, "SHIRT", "SHIRT", null, null, 0, false, false, -1).subList(1, 2));
		// The coat list holds the UNIQUEITEM_ID of G-7001 only, so G-7002 stays.
		ArrayList coat = new ArrayList<>(Arrays.asList(value("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = 'G-7001'")));
		// Moves from location 73 to location 74 only the chosen coat and the chosen shirt line.
		mgr.moveStockWithinStockroomProcess(null, 73, false, "SHIRT", "SHIRT", null, null, 0, 0, false, false, true, -1, -1, 74, false, false, null, -1,
				false, coat, shirtsXL, false, false, false);
		// Rows with a zero quantity are filtered out, so the locations emptied by the move do not
		// appear; the M shirts stay at 73 and the 5 XL shirts are at 74.
		assertEquals("COAT XL 73:1, COAT XL 74:1, SHIRT M 73:2, SHIRT XL 74:5", GarmentData.text(URL, "select listagg(P.CODE || ' ' || S.CODE || ' '"
				+ " || Q.STOCKROOMLOCATION_ID || ':' || Q.QTYNONUNIQUE, ', ') within group (order by P.CODE, S.CODE, Q.STOCKROOMLOCATION_ID) from STOCKQUANTITY Q"
				+ " join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID join SIZEDEFINITION S"
				+ " on S.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID where C.STOCKROOM_ID = 70 and Q.QTYNONUNIQUE <> 0"));
		// Each coat's location is read from its unique item fixed info: G-7001 is at 74, and
		// G-7002 is still at 73.
		assertEquals("G-7001:74, G-7002:73", GarmentData.text(URL, "select listagg(U.PRIMARYID || ':' || F.STOCKROOMLOCATION_ID, ', ') within group"
				+ " (order by U.PRIMARYID) from UNIQUEITEM U join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID"
				+ " where U.PRIMARYID like 'G-70%'"));
	}
}
