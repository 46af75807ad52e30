/*
 * Integration tests that drive ScanProcedures and the scan, delivery and route look-ups against
 * the class's own test database, then read the results back with SQL. The @BeforeAll method starts
 * the server, seeds rows shared by every test over plain JDBC, and then opens a delivery session
 * on unit BU1. Each test begins a Transaction, gets ScanProcedures from Main.getBean, calls
 * initialize before any procedure, ends the transaction with true, and then checks rows through
 * text. Several tests insert further rows under their own ids before acting. The process tests
 * instead run a plant process of plant 1 inside a nested server session.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.delivery.DeliveryData;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Garment scanning: issuing a new pool item to a customer makes the item in circulation
 * at the customer, with its fixed info and an issue scan; automatic flags without a row are off; a
 * wearer's item back in stock with the decrease flag leaves one less to return on its inventory line.
 */
class ScanProceduresTest {

	/**
	 * Per-class database URL; the seed inserts, the text look-ups and runProcess all connect to
	 * it, so they see the same rows the application writes.
	 */
	private static final String URL = TestServer.dbUrl(ScanProceduresTest.class);

	@BeforeAll
	static void start() throws Exception {
		// The server must be up before DriverManager can reach URL, so it starts first.
		TestServer.start(ScanProceduresTest.class);
		// JDBC connections auto-commit by default, so each insert is visible to the application's
		// own connections without an explicit commit; try-with-resources closes both before the
		// session opens.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Currency, country, plant and business unit are inserted in that order, each
			// referring to the one before; unit 1 is the BU1 that the session opens on and that
			// the issue tests pass as the current unit.
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (2, 'USD', 2, 2)");
			s.executeUpdate("insert into COUNTRY (COUNTRY_ID, CODE, CURRENCY_ID) values (3, 'US', 2)");
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME, COUNTRY_ID) values (1, 'P1', 'Plant', 3)");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			// Status rows are matched by CODE in the assertions, not by id; each id here is 800
			// plus its code (820 reads back as code 20).
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (820, '20', 'UI')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (810, '10', 'UI')");
			// Stay 110 is the "stay 1/10" that the return-to-stock test expects on the item
			// afterwards.
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (110, 1, 10)");
			// Customer 71 is its own master account; most items below belong to it.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, MASTERACCOUNT_ID) values (71, 5001, 'Clinic', 1, 71)");
			// Product 10, size 20, grade 50 and reason 30 are the ids that the issue tests pass as
			// plain numbers.
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'GOWN')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'L')");
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')");
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE) values (30, 'ISS')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (825, '25', 'UI')");
			// Rag reason 60 is the one that ragUniqueItem and the batch rag pass in; RAGGEDITEM
			// rows are checked for it.
			s.executeUpdate("insert into RAGREASON (RAGREASON_ID, CODE) values (60, 'WORN')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (840, '40', 'UI')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (830, '30', 'UI')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (870, '70', 'UI')");
			// Pool item 901 is in stock (code 10) on stay 110 and has open delivery scan 902; the
			// rag test expects the stay cleared and that scan deleted.
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, LASTISSUEDATE, DAYSINCIRCPREVISSUE, TIMESTAMP) values (901, date '2026-01-05', 10, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " BUSINESSUNIT_ID, TIMESTAMP) values (901, 901, 'GOWN0901', 10, 20, 1, 810, 110, 1, current_timestamp)");
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID) values (902, 901, 71)");
			// Item 900 has status 825, code 25 (ready for stock), and no stay; after its return
			// the test expects code 10 and stay 110.
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, LASTISSUEDATE, DAYSINCIRCPREVISSUE, TIMESTAMP) values (900, date '2026-01-05', 10, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID,"
					+ " BUSINESSUNIT_ID, TIMESTAMP) values (900, 900, 'GOWN0900', 10, 20, 1, 825, 1, current_timestamp)");
			// a wearer's gown (item 903) flagged (row 1) with the plant's automatic decrease flag (type 7, flag 85)
			s.executeUpdate("insert into FLAG (FLAG_ID, CODE, FLAGTYPE) values (85, 'DECR', 1)");
			// Event '07' of plant 1 points at flag 85; item 903 needs this row for its decrease
			// flag to be recognised.
			s.executeUpdate("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (86, '07', 85, 1)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, SEQUENCENUMBER) values (907, 1)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY,"
					+ " QTYTOBERETURNEDDECREASEMAX) values (908, 907, 10, 20, 2, 2, 1)");
			// POOLITEM 2 marks the wearer items in these rows, while the issued pool item reads
			// back 1 and the stock item is 0.
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, TIMESTAMP) values (903, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID,"
					+ " BUSINESSUNIT_ID, TIMESTAMP) values (903, 903, 'GOWN0903', 10, 20, 2, 825, 1, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (904, 903, 908, 907)");
			s.executeUpdate("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (1, 903, 85, date '2026-01-05')");
			// Item 900 also carries flag 85; returning it to stock must leave it with no flag
			// rows.
			s.executeUpdate("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (2, 900, 85, date '2026-01-05')");
			// wearer 12's gown 905, still in circulation, charged as lost on 1 January; the reasons for lost items
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE, PROCESSLOSTITEMS) values (31, 'LOST', 'Y')");
			s.executeUpdate("insert into RAGREASON (RAGREASON_ID, CODE, PROCESSLOSTITEMS) values (61, 'LOST', 'Y')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (906, 71, 12)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (910, 906, 1)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY) values (909, 910, 10, 20, 1, 1)");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, LOSSCHARGEDATE, TIMESTAMP) values (905, date '2026-01-01', current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " BUSINESSUNIT_ID, TIMESTAMP) values (905, 905, 'GOWN0905', 10, 20, 2, 820, 110, 1, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (911, 905, 909, 910)");
			// smart barcode SB1 scanned at unit 1 and at unit 2; item 912's open delivery scans at units 1 and 2
			s.executeUpdate("insert into SCAN (SCAN_ID, PRIMARYID, BUSINESSUNIT_ID, SCANTIMESTAMP) values (970, 'SB1', 1, timestamp '2026-01-05 10:00:00')");
			s.executeUpdate("insert into SCAN (SCAN_ID, PRIMARYID, BUSINESSUNIT_ID, SCANTIMESTAMP) values (971, 'SB1', 2, timestamp '2026-01-06 10:00:00')");
			// Item 912 has one open delivery scan per unit with different planned dates; the
			// look-up for unit 1 must return the one of scan 972.
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, PLANNEDDELIVERYDATE) values (972, 912, 1, date '2026-02-02')");
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_LINK_ID, BUSINESSUNIT_ID, PLANNEDDELIVERYDATE) values (973, 912, 2, date '2026-02-03')");
			// the customer's stops at delivery point 80 on routes of plants 1 and 2
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, PLANT_ID) values (81, 'R1', 1)");
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, PLANT_ID) values (83, 'R2', 2)");
			s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, DATEACTIVE, SORTSEQUENCE) values (82, 81, 71, 80, date '2026-01-01', 1)");
			s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, DATEACTIVE, SORTSEQUENCE) values (84, 83, 71, 80, date '2026-01-01', 2)");
			// the customer's stop 975 on route control 976, with an open delivery scan of the customer and one of another customer there
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID) values (975, 976, 71)");
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (977, 976, 71)");
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (979, 976, 72)");
			// smart barcode SB9 on wearer inventory 992: item 990 held by a replacement work order line, item 991 free
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (992, 910, 10, 20)");
			for (int i = 0; i < 2; i++) {
				s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, BUSINESSUNIT_ID, TIMESTAMP) values (" + (990 + i) + ", 'SB9', 2, 1, current_timestamp)");
				s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, REPLACEMENTWORKORDERLINE_ID) values (" + (993 + i) + ", "
						+ (990 + i) + ", 992, " + (i == 0 ? "1" : "null") + ")");
			}
			// old open delivery scans at unit 1 (plant 1) and at unit 2 (no plant 1 unit)
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP) values (980, 1, timestamp '2020-01-01 00:00:00')");
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP) values (981, 2, timestamp '2020-01-01 00:00:00')");
			// gown 987 charged as lost on invoice line 986 (new flag rows numbered after the ones above)
			s.executeUpdate("alter sequence UNIQUEITEMFLAG_SEQ restart with 100");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, LOSSCHARGEINVOICELINE_ID, TIMESTAMP) values (985, 986, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, POOLITEM, TIMESTAMP) values (987, 985, 'GOWN0987', 2, current_timestamp)");
			// wearer 12's second gown 915; customer 72's wearer 1 (employment 917) has no gown yet
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, MASTERACCOUNT_ID) values (72, 5002, 'Hotel', 1, 72)");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (916, 72, 1)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (917, 916, 1)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY) values (918, 910, 10, 20, 1, 1)");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, TIMESTAMP) values (915, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " BUSINESSUNIT_ID, TIMESTAMP) values (915, 915, 'GOWN0915', 10, 20, 2, 820, 110, 1, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (919, 915, 918, 910)");
		}
		// The session starts only after the seed rows exist, because it opens on unit BU1.
		DeliveryData.startSession("BU1");
	}

	@AfterAll
	static void stop() {
		// Closes the delivery session opened in start.
		DeliveryData.stop();
	}

	/**
	 * Runs one query on URL and gives its result as text, so a single string compare can check
	 * several columns joined with ' ' or rows joined with listagg.
	 */
	private static String text(String sql) throws Exception {
		return DeliveryData.text(URL, sql);
	}

	/** An item ready for stock returned to stock is in stock (status 10, stay 1/10) since today, without a scan (it was not out) and without its flags. */
	@Test
	void itemReadyForStockReturnsToStock() throws Exception {
		// The checks run only after t.end(true), since text reads through a separate connection.
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		// null means no plant process; the grace-period test passes one instead.
		scan.initialize(null);
		UniqueItem item = new UniqueItemPool(900);
		// loadInfo fills the item from its row; the code is then set in memory to 25, the code of
		// its stored status 825, so the procedure takes the ready-for-stock path.
		Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).loadInfo(item);
		item.getStatus().setCode("25");
		ReturnToStockUIPO dto = new ReturnToStockUIPO();
		dto.setUniqueItem(item);
		// A zero residual percentage; every test that builds this transfer object sets one.
		dto.setEnteredPercentage(new obvatia.dto.ResidualValueAmtPerc(0));
		scan.returnToStockUniqueItem(dto);
		t.end(true);

		// Code 10 joined with stay 110: the item gets both a stock status and a stay it did not
		// have before.
		assertEquals("10 110", text("select S.CODE || ' ' || U.STAY_ID from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where U.UNIQUEITEM_ID = 900"));
		assertEquals("0", text("select count(*) from SCAN where UNIQUEITEM_LINK_ID = 900"));
		assertEquals("0", text("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 900"));
		// LocalDate.toString gives yyyy-MM-dd, the same shape as to_char(..., 'YYYY-MM-DD'), so
		// today's date compares as text.
		assertEquals(String.valueOf(java.time.LocalDate.now()), text("select to_char(LASTONSTOCKDATE, 'YYYY-MM-DD') from UNIQUEITEMFIXEDINFO where UNIQUEITEMFIXEDINFO_ID = 900"));
	}

	/** A ragged item is out of circulation: a ragged item row with its rag reason takes the place of the unique item; its open delivery scan goes. */
	@Test
	void raggedItemLeavesCirculation() throws Exception {
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		UniqueItem item = new UniqueItemPool(901);
		Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).loadInfo(item);
		// The stored status 810 has code 10, so the in-memory code agrees with the row.
		item.getStatus().setCode("10");
		ReturnToStockUIPO dto = new ReturnToStockUIPO();
		dto.setUniqueItem(item);
		dto.setEnteredPercentage(new obvatia.dto.ResidualValueAmtPerc(0));
		dto.setReasonCode(new obvatia.bl.garment.ReasonCode(30));
		// Rag reason 60; the three nulls fill a three-element list argument.
		scan.ragUniqueItem(false, false, dto, new RagReason(60), -1, false, java.util.Arrays.asList(null, null, null));
		t.end(true);

		assertEquals("60", text("select RAGREASON_ID from RAGGEDITEM where PRIMARYID = 'GOWN0901'"));
		// Counting rows with a stay, rather than rows at all, shows that the item left circulation
		// whether or not its row remains.
		assertEquals("0", text("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 901 and STAY_ID is not null"));
		assertEquals("0", text("select count(*) from DELIVERYSCAN where UNIQUEITEM_LINK_ID = 901"));
	}

	/** The decrease flag is found on the item by its flag id: the line has one less in circulation and none left to return. */
	@Test
	void returnedItemWithDecreaseFlagLowersWhatIsStillToReturn() throws Exception {
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		UniqueItemNonPool item = new UniqueItemNonPool(903);
		Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).loadInfo(item);
		Main.getBean(obvatia.dal.scan.IPDUniqueItemNonPool.class).loadInfo(item);
		scan.createOrUpdateWearerInventory(item, -1, 1, new java.sql.Date(System.currentTimeMillis()));
		t.end(true);

		assertEquals("1 0", text("select CIRCINVENTORY || ' ' || QTYTOBERETURNEDDECREASEMAX from WEARERINVENTORY where WEARERINVENTORY_ID = 908"));
	}

	/** No AUTOMATICFLAG row for a type means the flag is not set: no flag, no failure. */
	@Test
	void automaticFlagWithoutRowIsNoFlag() throws Exception {
		// Only event '07' has a row, so event 4 gives null; GenericScanProcedures answers even
		// without initialize.
		assertNull(Main.getBean(GenericScanProcedures.class).getAutomaticFlag(4));
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		// The same holds through ScanProcedures after initialize, for event 16.
		assertNull(scan.getAutomaticFlag(16));
	}

	/**
	 * Rag after grace period (p31) rags the wearer's lost gown; and the look-ups of the scan jobs read their arguments as
	 * ScanProcedures passes them: a smart barcode's scan times at the unit (as yyyyMMddHHmmss), an item's open delivery
	 * date at its unit, the customer's stops at a delivery point and on a date on the plant's routes, a moved stop's open
	 * scans of its customer; the plant's old open delivery scans cleaned up (p74); the route transaction's smart-barcoded item free of replacement; the settlement's loss invoice line dates and flags its lost gown.
	 */
	@Test
	void lostItemIsRaggedAfterGracePeriodAndScanLookUpsTakeTheCallersArguments() throws Exception {
		// the process writes its log into the log folder's processes folder, as the server's other processes keep it
		new java.io.File(obvatia.util.ABSFolders.getInstance().getLogFolder(), "processes").mkdirs();
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		// Process 31 on plant 1 sets the scope that ragAfterGracePeriod and the later clean-up run
		// under.
		obvatia.bl.applicationaccess.PlantProcess process = new obvatia.bl.applicationaccess.PlantProcess(31);
		process.setPlant(new Plant(1));
		scan.initialize(process);
		// Gown 905 has a loss charge date and a wearer of customer 71 on plant 1's unit, so it is
		// ragged with lost rag reason 61.
		scan.ragAfterGracePeriod();
		// Only scan 970 of unit 1 comes back; 971 of unit 2 is left out.
		assertEquals(java.util.List.of(20260105100000L), Main.getBean(obvatia.dal.scan.IPDScan.class).getListOfScanTimestampsToLongForID("SB1", 1));
		assertEquals("2026-02-02", String.valueOf(Main.getBean(obvatia.dal.scan.IPDDeliveryScan.class).getDeliveryDateForDeliveryNoteOnDeliveryScans(912, 1)));
		obvatia.dal.delivery.IPDRouteStop pdRouteStop = Main.getBean(obvatia.dal.delivery.IPDRouteStop.class);
		// Customer 71 has stops at point 80 on R1 and R2, but only R1 belongs to plant 1, so the
		// count is 1.
		assertEquals(1, pdRouteStop.getNoOfRouteStopsForCustomer(71, 80, 1));
		java.sql.Date day = java.sql.Date.valueOf("2026-03-02");
		// With 2L the stop on plant 2's route R2 (84) is chosen; with 0 and null, stop 82 on R1.
		assertEquals(84, pdRouteStop.getRouteStopForCustomerForDate(71, day, -1, 2L).getID());
		assertEquals(82, pdRouteStop.getRouteStopForCustomerForDate(71, day, 0, null).getID());
		// the stop moves to route control 978: its customer's open scans go with it
		Main.getBean(obvatia.dal.scan.IPDDeliveryScan.class).updateDeliveryScansForCancelOrMoveStop(975, 978);
		assertEquals(991, Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).getUniqueItemWithoutReplacementWol(1, "SB9", 992));
		// clean-up of delivery scans (p74) for plant 1 after 30 days
		Main.getBean(obvatia.dal.scan.IPDDeliveryScan.class).cleanUpDeliveryScans(process, 30);
		// the settlement books the loss invoice line 986: its gown gets the loss charge date and the flag
		Main.getBean(obvatia.dal.scan.IPDUniqueItemFixedInfo.class).updateLossChargeDate(986, java.sql.Date.valueOf("2026-05-04"));
		// Flag 85 is written on the gown that the invoice line leads to, 987, through fixed info
		// 985.
		Main.getBean(obvatia.dal.scan.IPDUniqueItemFlag.class).createUniqueItemFlagWhenForReplacedItems(986, 85, java.sql.Date.valueOf("2026-05-04"));
		t.end(true);

		// One string checks both the loss charge date on fixed info 985 and the flag id on gown
		// 987.
		assertEquals("2026-05-04 85", text("select to_char(F.LOSSCHARGEDATE, 'YYYY-MM-DD') || ' ' || (select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = 987)"
				+ " from UNIQUEITEMFIXEDINFO F where F.UNIQUEITEMFIXEDINFO_ID = 985"));
		// Only 981 is left of the two old scans.
		assertEquals("981", text("select listagg(DELIVERYSCAN_ID, ' ') from DELIVERYSCAN where DELIVERYSCAN_ID in (980, 981)"));
		// Ordered by scan id: 977 now on 978, 979 still on 976.
		assertEquals("978 976", text("select listagg(ROUTECONTROL_ID, ' ') within group (order by DELIVERYSCAN_ID) from DELIVERYSCAN where DELIVERYSCAN_ID in (977, 979)"));
		// Rag reason 61 and no stay left on gown 905.
		assertEquals("61 0", text("select R.RAGREASON_ID || ' ' || (select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 905 and STAY_ID is not null) from RAGGEDITEM R"
				+ " where R.PRIMARYID = 'GOWN0905'"));
	}

	/**
	 * A new pool gown issued to customer 71 is in circulation there (code 20) as a pool item, with
	 * a scan.
	 */
	@Test
	void issuedPoolItemIsInCirculationAtTheCustomer() throws Exception {
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		// The seeded ids (customer 71, product 10, size 20, reason 30, grade 50) and the new
		// barcode GOWN0001 go in as plain arguments; the unit is the session's BU1.
		ArrayList result = scan.issuePoolItem(true, -1, 71, 10, 20, 0, 30, 50, 50, "GOWN0001", -1, null, null, false, true,
				AppServer.getCurrentSession().getCurrentBusinessUnit(), null, -1, -1, false, null, false, 0, false, null, null, new WorkOrderLine(-1), null,
				false);
		t.end(true);

		// The first element of the returned list is the new item, whose id links it to its scan.
		UniqueItem item = (UniqueItem) result.get(0);
		// Code 20, related customer 71 and POOLITEM 1 in one string.
		assertEquals("20 71 1", text("select S.CODE || ' ' || U.RELATEDCUSTOMER_ID || ' ' || U.POOLITEM from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID"
				+ " where U.PRIMARYID = 'GOWN0001'"));
		// Selecting the id back from SCAN proves that a scan row exists for the new item.
		assertEquals(String.valueOf(item.getID()), text("select UNIQUEITEM_LINK_ID from SCAN where UNIQUEITEM_LINK_ID = " + item.getID()));
	}

	/** A new gown issued to customer 7801, whose dispenser A1 is out of use since January: the gown is ordered at its dispenser B1. */
	@Test
	void issuedPoolItemIsOrderedAtTheDispenserInUse() throws Exception {
		// Dispenser A1 has an inactive date and B1 none, so only B1 is in use.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Status type GD with code 10, next to the UI statuses seeded above.
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (7810, '10', 'GD')");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, MASTERACCOUNT_ID) values (7801, 7801, 'Ward', 1, 7801)");
			s.executeUpdate("insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID, CUSTOMER_ID, CUSTOMERRELATEDPOOL) values (7802, 7801, 'Y')");
			s.executeUpdate("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CUSTOMER_ID, CODE, DATEINACTIVE) values (7803, 7801, 'A1', date '2026-01-01')");
			s.executeUpdate("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CUSTOMER_ID, CODE) values (7804, 7801, 'B1')");
		}
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		scan.issuePoolItem(true, -1, 7801, 10, 20, 0, 30, 50, 50, "GOWN7805", -1, null, null, false, true,
				AppServer.getCurrentSession().getCurrentBusinessUnit(), null, -1, -1, false, null, false, 0, false, null, null, new WorkOrderLine(-1), null,
				false);
		t.end(true);

		// The dispenser transaction names B1, not the inactive A1.
		assertEquals("B1", text("select GARMENTDISPENSERCODE from GDTRANSACTION where CUSTOMER_LINK_ID = 7801"));
	}

	/** A gown moved for good to another customer's wearer: a new inventory line there with it in circulation, one less on the old line, a move scan. */
	@Test
	void garmentMovedToAnotherCustomer() throws Exception {
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		// Gown 915 of wearer 12 moves to customer 72; the last argument is false.
		scan.moveGarmentToAnotherCustomer(915, 72, false);
		t.end(true);

		// Both the non-pool row and its inventory line now point at employment 917 of customer
		// 72's wearer.
		assertEquals("917 917", text("select N.WEAREREMPLOYMENT_ID || ' ' || I.WEAREREMPLOYMENT_ID from UNIQUEITEMNONPOOL N join WEARERINVENTORY I"
				+ " on I.WEARERINVENTORY_ID = N.WEARERINVENTORY_ID where N.UNIQUEITEM_ID = 915"));
		// The new line holds 1 in circulation out of 1.
		assertEquals("1 1", text("select CIRCINVENTORY || ' ' || MAXINVENTORY from WEARERINVENTORY where WEAREREMPLOYMENT_ID = 917"));
		assertEquals("0 0", text("select CIRCINVENTORY || ' ' || MAXINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 918"));
		// The move leaves one scan on gown 915, with transaction type 88.
		assertEquals("88", text("select TRANSACTIONTYPE_ID from SCAN where UNIQUEITEM_LINK_ID = 915"));
	}

	/**
	 * Wearer 12's gown 920, assigned (status 30) and so never issued, is returned to stock and issued to the wearer
	 * again from unique stock: it is in circulation (status 20) on the wearer's inventory line.
	 */
	@Test
	void assignedWearerItemIsReturnedToStockAndIssuedAgain() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (932, 'F')");
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (933, 71, 1)");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (934, 933, 1)");
			// A second employment of wearer 906 at distribution point 934, so the reissue has a
			// department and customer to resolve.
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (935, 906, 2, 934)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY) values (921, 935, 10, 20, 1, 1)");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, TIMESTAMP) values (920, current_timestamp)");
			// Status 830 (code 30, assigned), customer 71 and finishing method 932.
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " CUSTOMER_ID, FINISHINGMETHOD_ID, BUSINESSUNIT_ID, TIMESTAMP) values (920, 920, 'GOWN0920', 10, 20, 2, 830, 110, 71, 932, 1, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (922, 920, 921, 935)");
		}
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		UniqueItemNonPool item = new UniqueItemNonPool(920);
		Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).loadInfo(item);
		// Code 30 in memory matches stored status 830, so the return follows the assigned path.
		item.getStatus().setCode("30");
		ReturnToStockUIPO dto = new ReturnToStockUIPO();
		dto.setUniqueItem(item);
		dto.setEnteredPercentage(new obvatia.dto.ResidualValueAmtPerc(0));
		dto.setReasonCode(new obvatia.bl.garment.ReasonCode(30));
		scan.returnToStockUniqueItem(dto);
		t.end(true);
		// Back in stock (code 10) before the second step.
		assertEquals("10", text("select S.CODE from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where U.UNIQUEITEM_ID = 920"));

		// A new transaction and a fresh load, so the issue sees the item as the return stored it.
		t = Transaction.begin();
		UniqueItemNonPool again = new UniqueItemNonPool(920);
		Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).loadInfo(again);
		obvatia.bl.garment.WearerInventory wi = new obvatia.bl.garment.WearerInventory(921);
		Main.getBean(obvatia.dal.garment.IPDWearerInventory.class).loadInfo(wi);
		obvatia.bl.garment.WearerEmployment we = new obvatia.bl.garment.WearerEmployment(935);
		Main.getBean(obvatia.dal.garment.IPDWearerEmployment.class).loadRelatedInfo(we);
		// Puts department 933 and customer 71 on the employment's distribution point in memory,
		// matching the rows inserted above.
		obvatia.bl.customer.Department department = new obvatia.bl.customer.Department(933);
		department.setCustomer(new obvatia.bl.customer.Customer(71));
		we.getDistributionPoint().setDepartment(department);
		// The same grade 50 goes into both grade arguments.
		obvatia.bl.garment.QualityGrade grade = new obvatia.bl.garment.QualityGrade(50);
		scan.issueNonPoolUniqueItem(true, wi, new obvatia.bl.product.Product(10), new obvatia.bl.product.SizeDefinition(20), new obvatia.bl.product.FinishingMethod(932), we, -1,
				AppServer.getCurrentSession().getCurrentBusinessUnit(), new java.sql.Date(System.currentTimeMillis()), null, 1, null, null,
				new obvatia.bl.garment.ReasonCode(30), null, new obvatia.bl.product.Supplier(-1), null, null, false, false, grade, grade, 0, true, again, null, null,
				-1, -1, -1, -1, true, false, 0, false, null, null, null, null, new WorkOrderLine(-1), false, false, true, null, 0, -1, null, new ArrayList<>());
		t.end(true);
		assertEquals("20 921", text("select S.CODE || ' ' || N.WEARERINVENTORY_ID from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID"
				+ " join UNIQUEITEMNONPOOL N on N.UNIQUEITEM_ID = U.UNIQUEITEM_ID where U.UNIQUEITEM_ID = 920"));
	}

	/**
	 * Rag in batch for reason WORN of customers 6001 to 6002: the wearers' unique and non-unique garments, the customer
	 * related pool and the general stock of stock room SR. A test run rags nothing; the definitive run rags customer 6001's
	 * shirt and its wearer's non-unique item, not 6002's shirt (6002 allows only reason LOST) nor 6003's garments (out of the
	 * range), and 6001's pool item and the stock item.
	 */
	@Test
	void ragInBatchRagsTheWearersGarmentsInTheRange() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			for (int i = 1; i <= 3; i++) {
				s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (610" + i + ", 600" + i + ", 'C" + i + "', 1)");
				s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (611" + i + ", 610" + i + ", 1, 'W" + i + "')");
				s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (615" + i + ", 610" + i + ", 1)");
				s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (616" + i + ", 615" + i + ", 1)");
				s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (612" + i + ", 611" + i + ", 1, 616" + i + ")");
				s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, ENDDATEFULLRENT, TIMESTAMP) values (613" + i + ", date '2027-01-01', current_timestamp)");
				s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
						+ " CUSTOMER_ID, BUSINESSUNIT_ID, TIMESTAMP) values (613" + i + ", 613" + i + ", 'SHIRT" + i + "', 10, 20, 2, 820, 110, 610" + i + ", 1, current_timestamp)");
				s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY)"
						+ " values (617" + i + ", 612" + i + ", 10, 20, 1, 1)");
				s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (614" + i + ", 613" + i
						+ ", 617" + i + ", 612" + i + ")");
			}
			// Customer 6102 names only rag reason 61 (LOST), so WORN may not rag its shirt.
			s.executeUpdate("insert into CUSTOMERRAGREASON (CUSTOMERRAGREASON_ID, CUSTOMER_ID, RAGREASON_ID) values (6150, 6102, 61)");
			// Non-unique item 6181 is on customer 6001's line and 6183 on customer 6003's, outside
			// the range.
			s.executeUpdate("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE) values (6181, 6171, date '2025-01-01')");
			s.executeUpdate("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE) values (6183, 6173, date '2025-01-01')");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, ENDDATEFULLRENT, TIMESTAMP) values (6191, date '2027-01-01', current_timestamp)");
			// Pool item POOL1 is related to customer 6101 (number 6001) and in circulation.
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " RELATEDCUSTOMER_ID, BUSINESSUNIT_ID, TIMESTAMP) values (6191, 6191, 'POOL1', 10, 20, 1, 820, 110, 6101, 1, current_timestamp)");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, PLANT_ID) values (6194, 'SR', 'Stock', 1)");
			s.executeUpdate("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (6193, 6194, 'A', '1')");
			// STOCK1 is in stock room SR through location 6193, with POOLITEM 0.
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID, TIMESTAMP) values (6192, 6193, 50, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " BUSINESSUNIT_ID, TIMESTAMP) values (6192, 6192, 'STOCK1', 10, 20, 0, 810, 110, 1, current_timestamp)");
		}
		// Code WORN is set in memory on rag reason 60.
		RagReason worn = new RagReason(60);
		worn.setCode("WORN");
		// The test run goes first on the same rows, so it must leave them as they are for the
		// definitive run to rag.
		for (boolean testRun : new boolean[] { true, false }) {
			obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
			sc.addEqualCondition("testRun", testRun);
			sc.addEqualCondition("adjustmentReason", new obvatia.bl.garment.ReasonCode(30));
			sc.addEqualCondition("ragReason", worn);
			sc.addEqualCondition("ragNonPoolItems", true);
			// These values select wearer, pool and stock items together, as the Javadoc lists
			// them.
			sc.addEqualCondition("uniqueness", 3);
			sc.addEqualCondition("ragPoolItems", true);
			sc.addEqualCondition("poolType", 2);
			sc.addEqualCondition("ragStockItems", true);
			sc.addEqualCondition("stockRoomCode", "SR");
			sc.addEqualCondition("customerStockRelatedID", -1L);
			// Customer numbers 6001 and 6002 are both in range; 6003 is not.
			sc.addEqualCondition("minCustomerNo", 6001L);
			sc.addEqualCondition("maxCustomerNo", 6002L);
			ScanProcedures scan = Main.getBean(ScanProcedures.class);
			scan.initialize(null);
			// Stay 110 is the one listed, the stay that all the seeded garments sit on.
			scan.ragItemsInBatch(null, sc, 0, -1, new ArrayList<>(java.util.List.of(new obvatia.bl.garment.Stay(110))));
			// Test run: all three shirts keep their stay and both non-unique rows remain, so "3
			// 6181 6183"; definitive: SHIRT1 and 6181 go, so "2 6183".
			assertEquals(testRun ? "3 6181 6183" : "2 6183", text("select count(*) || ' ' || (select listagg(NONUNIQUEITEM_ID, ' ') within group (order by"
					+ " NONUNIQUEITEM_ID) from NONUNIQUEITEM where NONUNIQUEITEM_ID > 6180) from UNIQUEITEM where UNIQUEITEM_ID in (6131, 6132, 6133) and STAY_ID is not null"));
		}
		// RAGGEDITEM rows with reason 60 already exist from other tests, so the barcode list keeps
		// only the batch's own; alphabetical order gives POOL1 SHIRT1 STOCK1.
		assertEquals("POOL1 SHIRT1 STOCK1", text("select listagg(PRIMARYID, ' ') within group (order by PRIMARYID) from RAGGEDITEM where RAGREASON_ID = 60"
				+ " and PRIMARYID in ('SHIRT1', 'SHIRT2', 'SHIRT3', 'POOL1', 'STOCK1')"));
	}

	/** Runs the plant process of plant 1 as the load balancer does; gives its status (2 successful). */
	private static String runProcess(int processID) throws Exception {
		// runProcess(12) inserts process 12 and plant process 7012 for plant 1: active, status 0,
		// frequency 60.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (" + processID + ", 'P" + processID + "')");
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (" + (7000 + processID)
					+ ", 'Y', 1, " + processID + ", 0, 60, 1)");
		}
		// The run happens in a nested session on the server session, and finally ends it even when
		// the run throws.
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(obvatia.bl.applicationaccess.ApplicationAccessMgr.class).runPlantProcess(new obvatia.bl.applicationaccess.PlantProcess(7000 + processID), false);
		} finally {
			AppServer.endNestedSession();
		}
		// The status is read back after the run; the callers expect "2".
		return text("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = " + (7000 + processID));
	}

	/** Process 12 puts the assigned gown 7100, held back until its planned delivery of yesterday, in circulation (found by its id code). */
	@Test
	void delayedAssignedItemGoesInCirculation() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, TIMESTAMP) values (7100, current_timestamp)");
			// The planned delivery is current_date - 1, so the gown is always a day overdue
			// whenever the test runs.
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " CUSTOMER_ID, BUSINESSUNIT_ID, STARTRENTFROM, PLANNEDDELIVERYDATE, TIMESTAMP) values (7100, 7100, 'GOWN7100', 10, 20, 2, 830, 110, 71, 1, 4,"
					+ " current_date - 1, current_timestamp)");
		}
		// Process 12 must finish with status 2 before the item's status is checked.
		assertEquals("2", runProcess(12));
		assertEquals("20", text("select S.CODE from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where U.UNIQUEITEM_ID = 7100"));
	}

	/**
	 * A wearer's gown ragged leaves circulation and its wearer: no non-pool row is left on the
	 * wearer's inventory line, which has one less in circulation; its out-of-circulation history
	 * names it by its id code.
	 */
	@Test
	void raggedWearerItemLeavesItsWearer() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// VALUE is quoted because it is a reserved word in SQL.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, \"VALUE\", PLANT_ID) values (7201, 'ROUTERETURNITEMREDUCTION', '0', 1)");
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7210, 71, 2)");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7211, 7210, 1)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (7212, 906, 3, 7211)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY) values (7202, 7212, 10, 20, 1, 1)");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, LASTISSUEDATE, TIMESTAMP) values (7200, date '2026-01-05', current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " CUSTOMER_ID, BUSINESSUNIT_ID, TIMESTAMP) values (7200, 7200, 'GOWN7200', 10, 20, 2, 820, 110, 71, 1, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (7200, 7200, 7202, 7212)");
		}
		// Refreshes the server's cache after the setting row was inserted directly over JDBC.
		AppServer.getInstance().updateServerCacheAndProcess();
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		UniqueItemNonPool item = new UniqueItemNonPool(7200);
		Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).loadInfo(item);
		// This loader overload takes two true flags.
		Main.getBean(obvatia.dal.scan.IPDUniqueItemNonPool.class).loadInfo(item, true, true);
		item.getStatus().setCode("20");
		ReturnToStockUIPO dto = new ReturnToStockUIPO();
		dto.setUniqueItem(item);
		dto.setEnteredPercentage(new obvatia.dto.ResidualValueAmtPerc(0));
		dto.setReasonCode(new obvatia.bl.garment.ReasonCode(30));
		scan.ragUniqueItem(false, false, dto, new RagReason(60), -1, false, java.util.Arrays.asList(null, null, null));
		t.end(true);

		// The ragged row keeps employment 7212 as its wearer link.
		assertEquals("60 7212", text("select RAGREASON_ID || ' ' || WEAREREMPLOYMENT_LINK_ID from RAGGEDITEM where PRIMARYID = 'GOWN7200'"));
		assertEquals("0 0", text("select (select count(*) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = 7200) || ' ' || CIRCINVENTORY from WEARERINVENTORY"
				+ " where WEARERINVENTORY_ID = 7202"));
		// The history row carries the barcode GOWN7200 and reason 60.
		assertEquals("GOWN7200 60", text("select PRIMARYID || ' ' || RAGREASON_ID from OUTOFCIRCULATIONHISTORY where UNIQUEITEM_ID = 7200"));
	}

	/** Gown 7600 in stock issued to the customer's distribution point 7611 is in circulation there. */
	@Test
	void stockPoolItemIssuedToADistributionPoint() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// GOWN7600 is a pool item in stock (code 10) with grade 50.
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, QUALITYGRADE_ID, TIMESTAMP) values (7600, 50, current_timestamp)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " BUSINESSUNIT_ID, TIMESTAMP) values (7600, 7600, 'GOWN7600', 10, 20, 1, 810, 110, 1, current_timestamp)");
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7610, 71, 6)");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7611, 7610, 1)");
		}
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		// Item id 7600 and distribution point 7611 are passed, so the existing stock gown is
		// issued rather than a new one.
		scan.issuePoolItem(false, -1, 71, 10, 20, 0, 30, 50, 50, "GOWN7600", -1, null, null, false, false, AppServer.getCurrentSession().getCurrentBusinessUnit(), null,
				-1, 7600, false, null, false, 0, false, null, null, new WorkOrderLine(-1), new obvatia.bl.customer.DistributionPoint(7611), false, null, null);
		t.end(true);

		// Code 20 and distribution point 7611 on the item's row.
		assertEquals("20 7611", text("select S.CODE || ' ' || U.DISTRIBUTIONPOINT_ID from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where U.UNIQUEITEM_ID = 7600"));
	}

	/**
	 * Gown 7700 at the customer's distribution point 7711, scanned by its id code and ragged: its
	 * out-of-circulation history is the customer's, at that distribution point.
	 */
	@Test
	void raggedPoolItemAtADistributionPointIsTheCustomersHistory() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7710, 71, 7)");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID) values (7711, 7710, 1, 80)");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, LASTISSUEDATE, TIMESTAMP) values (7700, date '2026-01-05', current_timestamp)");
			// The item row has no CUSTOMER_ID; only distribution point 7711, whose department 7710
			// belongs to customer 71.
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, UNIQUEITEMFIXEDINFO_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID,"
					+ " DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, TIMESTAMP) values (7700, 7700, 'GOWN7700', 10, 20, 1, 820, 110, 7711, 1, current_timestamp)");
		}
		Transaction t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		scan.initialize(null);
		ReturnToStockUIPO dto = new ReturnToStockUIPO();
		// The item comes from the barcode look-up, and its status is not overridden in memory as
		// in the other rag tests.
		dto.setUniqueItem(Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).getUniqueItemByIDCode(1, "GOWN7700"));
		dto.setEnteredPercentage(new obvatia.dto.ResidualValueAmtPerc(0));
		dto.setReasonCode(new obvatia.bl.garment.ReasonCode(30));
		scan.ragUniqueItem(false, false, dto, new RagReason(60), -1, false, java.util.Arrays.asList(null, null, null));
		t.end(true);

		// Customer 71 is reached through the distribution point's department, since the item names
		// no customer.
		assertEquals("60 71 7711", text("select RAGREASON_ID || ' ' || CUSTOMER_ID || ' ' || DISTRIBUTIONPOINT_ID from OUTOFCIRCULATIONHISTORY where UNIQUEITEM_ID = 7700"));
	}

	/**
	 * Process 31 of plant 1 rags what its customer's wearer 8321 lost and was charged for before the grace period
	 * of 4 weeks (its run log written to a new folder); the same loss of wearer 8311, of a customer of plant 2, is not
	 * plant 1's to rag.
	 */
	@Test
	void ragAfterGracePeriodOnlyOfThePlant() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// A grace period of 4 weeks for plant 1 only.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, \"VALUE\", PLANT_ID) values (8301, 'WEEKSLOSSGRACEPERIOD', '4', 1)");
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (2, 'P2', 'Other plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'BU2', 'Other unit', 2)");
			// Customer 8302 defaults to unit 2 of plant 2.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (8302, 8302, 'Other', 2)");
			for (int i = 1; i <= 2; i++) {
				s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (83" + i + "1, " + (i == 1 ? 8302 : 71) + ", 83" + i + ")");
				s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (83" + i + "2, 83" + i + "1, 1)");
				s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY, CIRCINVENTORY,"
						+ " LOSSCHARGEDATE, LOSSCHARGEDQTY) values (83" + i + "3, 83" + i + "2, 10, 20, 3, 3, date '2026-01-01', 1)");
			}
		}
		// Reloads the server's cache so that the new setting and plant are picked up.
		AppServer.getInstance().updateServerCacheAndProcess();
		// on a new server's folder, without a log folder of processes yet
		String home = System.getProperty("obvatia.home");
		// Points obvatia.home at a fresh temporary folder that has no processes log folder yet.
		System.setProperty("obvatia.home", java.nio.file.Files.createTempDirectory("obvatia").toString());
		try {
			assertEquals("2", runProcess(31));
		} finally {
			// Puts the property back as it was, clearing it if it was unset, so later tests use
			// the normal home.
			if (home == null) {
				System.clearProperty("obvatia.home");
			} else {
				System.setProperty("obvatia.home", home);
			}
		}
		assertEquals("8313:3 8323:0", text("select listagg(WEARERINVENTORY_ID || ':' || CIRCINVENTORY, ' ') within group (order by WEARERINVENTORY_ID)"
				+ " from WEARERINVENTORY where WEARERINVENTORY_ID in (8313, 8323)"));
	}

	/** Of unit 9401's three wearer items one carries a flag: one is counted with a flag, two without. */
	@Test
	void wearerItemsCountedWithOrWithoutFlag() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9401, 'BU94', 'Flag unit', 1)");
			for (int i = 2; i <= 4; i++) {
				// i = 2, 3, 4 give items 9402 to 9404 with barcodes FL9402 to FL9404, all wearer
				// items at unit 9401.
				s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, BUSINESSUNIT_ID, TIMESTAMP) values (940" + i + ", 'FL940" + i + "', 2, 9401, current_timestamp)");
			}
			// Only item 9402 gets flag 85.
			s.executeUpdate("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9405, 9402, 85, date '2026-01-05')");
		}
		obvatia.dal.scan.IPDScan pd = Main.getBean(obvatia.dal.scan.IPDScan.class);
		// One flagged item for true and two unflagged for false.
		assertEquals(1, pd.getNoOfUniqueItemNonPoolForFlag(9401, true));
		assertEquals(2, pd.getNoOfUniqueItemNonPoolForFlag(9401, false));
	}
}
