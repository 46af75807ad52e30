package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.scan.UniqueItemNonPool;

/** The wearer data of non-pool items: kept under the item's id, temporary moves undone, loss charges reset up to a quantity. */
class PDUniqueItemNonPoolTest {

	private static final String URL = TestServer.dbUrl(PDUniqueItemNonPoolTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDUniqueItemNonPoolTest.class);
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (11, 501, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (21, 11)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (22, 11)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, CIRCINVENTORY, MAXINVENTORY) values (31, 21, 0, 0)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, CIRCINVENTORY, MAXINVENTORY) values (32, 22, 1, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, STAY_ID) values (41, 'A41', 0, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, STAY_ID) values (42, 'A42', 0, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, CHARGEDFORLOSS) values (901, 41, 22, 32, 'Y')",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, CHARGEDFORLOSS) values (902, 42, 22, 32, 'Y')");
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

	private static long value(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void aTemporaryMoveIsUndoneWithTheInventoryCounts() throws Exception {
		PDUniqueItemNonPool pd = Main.getBean(PDUniqueItemNonPool.class);
		UniqueItemNonPool ui = new UniqueItemNonPool(41);
		pd.loadInfo(ui);
		assertEquals(22, ui.getWearerEmployment().getID());
		ui.setOriginalWearerEmployment(new obvatia.bl.garment.WearerEmployment(21));
		ui.setOriginalWearerInventory(new obvatia.bl.garment.WearerInventory(31));
		ui.setMovedDate(new java.sql.Date(System.currentTimeMillis()));
		pd.storeInfo(ui);

		assertEquals(501, pd.getCustomerForUINP(41));
		assertEquals(501, pd.moveGarmentToOriginalCustomer(null, null).getID());
		UniqueItemNonPool back = new UniqueItemNonPool(41);
		pd.loadInfo(back);
		assertEquals(21, back.getWearerEmployment().getID());
		assertEquals(31, back.getWearerInventory().getID());
		assertNull(back.getOriginalWearerEmployment());
		assertNull(back.getMovedDate());
		assertEquals(1, value("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 31"));
		assertEquals(0, value("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 32"));
		assertEquals(1, value("select count(*) from UNIQUEITEMNONPOOL where WEAREREMPLOYMENT_ID = 22"));
	}

	@Test
	void lossChargesAreResetOnlyUpToTheQuantity() throws Exception {
		PDUniqueItemNonPool pd = Main.getBean(PDUniqueItemNonPool.class);
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, STAY_ID) values (43, 'A43', 0, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, CHARGEDFORLOSS) values (903, 43, 33, 'Y')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, STAY_ID) values (44, 'A44', 0, 1)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, CHARGEDFORLOSS) values (904, 44, 33, 'Y')");
		assertEquals(1, pd.updateChargedForLossToNo(33, true, 1));
		assertEquals(1, value("select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = 33 and CHARGEDFORLOSS = 'Y'"));
	}

	@Test
	void lossLineIsClearedOnTheItemsOwnFixedInfo() throws Exception {
		sql("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, LOSSCHARGEINVOICELINE_ID) values (145, 7)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, STAY_ID, UNIQUEITEMFIXEDINFO_ID) values (45, 'A45', 0, 1, 145)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, CHARGEDFORLOSS) values (905, 45, 34, 'Y')");
		assertEquals(1, Main.getBean(IPDUniqueItem.class).resetToZeroLossReplacementOrDecreaseInvoiceLineFromSettlement(
				java.util.List.of(new obvatia.bl.garment.WearerInventory(34)), null, false, 1, 4));
		assertEquals(0, value("select count(*) from UNIQUEITEMFIXEDINFO where UNIQUEITEMFIXEDINFO_ID = 145 and LOSSCHARGEINVOICELINE_ID is not null"));
	}
}
