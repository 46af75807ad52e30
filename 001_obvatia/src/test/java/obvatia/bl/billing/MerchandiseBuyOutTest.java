/*
 * Drives MBYOProcessing, which writes buy-out obligations into UNIQUEITEMMBYO and
 * NONUNIQUEITEMMBYO, and reads those rows back with count queries. The first test creates an
 * obligation for one item twice, then cancels it through the wearer inventory the item belongs to.
 * The second builds a wearer, employment, inventory, items and a product-list entry, then creates
 * obligations per employment. The third runs plant processes 21 and 20 against settings written
 * outside any Transaction. It then reads the file the processes left in a temporary folder,
 * followed by the items' statuses.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Merchandise buy-out: a garment gets one buy-out obligation, a second one for it is
 * refused; the obligations of a wearer inventory are cancelled with it; a wearer's items under a
 * buy-out plan get theirs when the wearer leaves.
 */
class MerchandiseBuyOutTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(MerchandiseBuyOutTest.class);
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void buyOutIsCreatedOnceAndCancelledWithTheWearerInventory() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		// UNIQUEITEMNONPOOL ties item 900 to wearer inventory 950, the id passed to
		// deleteAllMBYOforWinv below.
		BillingData.sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID) values (901, 900, 950)");
		MBYOProcessing mbyo = Main.getBean(MBYOProcessing.class);
		Date date = Date.valueOf("2026-03-02");

		// The first call returns a positive value. The second call, for the same item, customer
		// and date, returns -1 and adds no row, so the count stays at 1.
		assertTrue(mbyo.createUniqueItemMBYO(100, date, new UniqueItem(900), false, null) > 0);
		assertEquals(-1, mbyo.createUniqueItemMBYO(100, date, new UniqueItem(900), false, null));
		assertEquals(1, number("select count(*) from UNIQUEITEMMBYO where UNIQUEITEM_LINK_ID = 900 and CUSTOMER_ID = 100"));

		// Cancelling by wearer inventory 950 removes the obligation of item 900, counted
		// afterwards with no customer filter.
		mbyo.deleteAllMBYOforWinv(950, null);

		assertEquals(0, number("select count(*) from UNIQUEITEMMBYO where UNIQUEITEM_LINK_ID = 900"));
		t.end(false);
	}

	@Test
	void itemsOfAWearerUnderABuyOutPlanGetTheirObligations() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		// Inventory 951, item 910 and the product-list entry share product 800, size 810 and
		// finishing 820. Item 910 is tied to inventory 951 and employment 960, and non-unique item
		// 930 is tied to inventory 951.
		BillingData.sql("insert into WEARER (WEARER_ID, CUSTOMER_ID) values (970, 100)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (960, 970, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (951, 960, 800, 810, 820)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CUSTOMER_ID, STAY_ID) values (910, 800, 810, 820, 100, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (911, 910, 951, 960)",
				"insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID) values (930, 951)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, ALLOWRETURNTOSTOCK)"
						+ " values (990, 100, 800, 810, 820, date '2020-01-01', 4)");

		// Obligations are created for employment 960 and customer 100, and one row per item is
		// expected, with the unique item's row having CHARGEAFTERDATE set.
		Main.getBean(MBYOProcessing.class).createMBYORecordsPerWempl(new WearerEmployment(960), 100);

		assertEquals(1, number("select count(*) from UNIQUEITEMMBYO where UNIQUEITEM_LINK_ID = 910 and CUSTOMER_ID = 100 and CHARGEAFTERDATE is not null"));
		assertEquals(1, number("select count(*) from NONUNIQUEITEMMBYO where NONUNIQUEITEM_ID = 930 and CUSTOMER_ID = 100"));
		t.end(false);
	}

	/**
	 * p152 lists the items at a customer of the plant's business units not scanned for LOSTITEMDAYS days, and p151 gives
	 * them the lost status.
	 */
	@Test
	void itemsNotScannedForTheSettingsDaysAreMarkedLost() throws Exception {
		java.nio.file.Path folder = java.nio.file.Files.createTempDirectory("lostitems");
		// LOSTITEMDAYS 30 is the threshold: item 940, last stamped 2026-01-05, is past it from
		// 2026-02-04 on, while item 941 is stamped at insert time. Plant process 21 runs process
		// 152 and plant process 20 runs 151, both for plant 1, and the folder path is stored with
		// forward slashes in place of backslashes.
		BillingData.settings(MerchandiseBuyOutTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'LOSTITEMDAYS', '30')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'LOSTITEMSTATUS', '77')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'LOSTITEMSFOLDER', '" + folder.toString().replace("\\", "/") + "')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (152, 'Find items lost per business unit')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 152, 0, 1440, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (151, 'Mark items lost per business unit')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 151, 0, 1440, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, CUSTOMER_ID, BUSINESSUNIT_ID, TIMESTAMP) values (940, 'G940', 100, 1, timestamp '2026-01-05 10:00:00')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, CUSTOMER_ID, BUSINESSUNIT_ID, TIMESTAMP) values (941, 'G941', 100, 1, current_timestamp)");

		// Process 152, through plant process 21, runs first, and process 151, through plant
		// process 20, runs second.
		TestServer.runPlantProcess(21);
		TestServer.runPlantProcess(20);

		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(folder)) {
			// The first file in the folder whose name begins with LOSTITEMS is read, and
			// orElseThrow fails the test if none was written.
			String listed = java.nio.file.Files.readString(files.filter(f -> f.getFileName().toString().startsWith("LOSTITEMS")).findFirst().orElseThrow());
			assertTrue(listed.contains("G940") && !listed.contains("G941"));
		}
		// The statuses are read in a transaction opened after both processes ran: item 940 takes
		// LOSTITEMSTATUS 77, and item 941 keeps no status, read as 0 through nvl.
		Transaction t = Transaction.begin();
		assertEquals(77, number("select STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID = 940"));
		assertEquals(0, number("select nvl(STATUS_ID, 0) from UNIQUEITEM where UNIQUEITEM_ID = 941"));
		t.end(false);
	}
}
