/*
 * Exercises billing method 6 against a test server started once for the class, with a dummy
 * session of plant 1 open for every test. Two tests insert their rows on a transaction begun in
 * the test and end it with false before returning. The plant process test instead commits its rows
 * through BillingData.settings and runs plant process 20 on the server. Only after that does it
 * open a transaction to read the result. The product group test goes through the manager alone and
 * begins no transaction of its own.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.bm6.BillingMethod6Mgr;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.bl.product.ProductMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Billing method 6: the factors of a product group are stored and read back with an
 * entry for every number of deliveries a week; a customer's circulation and standard deliveries
 * are recalculated from the weekly usage; a product line's factors come from its most specific level.
 */
class BillingMethod6Test {

	@BeforeAll
	static void start() throws Exception {
		// BillingData.settings and statuses connect through TestServer.dbUrl with the same test
		// class, so their committed rows land in this server's database.
		TestServer.start(BillingMethod6Test.class);
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		// Ends the session that BillingData.session started in start(), and does so before the
		// server is stopped.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void productGroupFactorsAreStoredAndReadBack() throws Exception {
		ProductGroupBM6 group = new ProductGroupBM6(50);
		group.setInventoryMaintPerc(12.5);
		group.setOneOffPriceMultiplier(1.5);
		BillingMethod6Mgr mgr = Main.getBean(BillingMethod6Mgr.class);

		// The first call passes true and the second passes false for the same group 50.
		mgr.createOrStoreProductGroupBM6(group, true);
		group.setInventoryMaintPerc(15.0);
		mgr.createOrStoreProductGroupBM6(group, false);
		// Reloads from a fresh ProductGroupBM6 of ID 50, so the asserted values come from storage
		// and not from the object changed above. The 15.0 set between the two calls must show, and
		// the 1.5, set only before the first call, must survive the second.
		ProductGroupBM6 loaded = mgr.loadProductGroupBM6(new ProductGroupBM6(50));

		assertEquals(15.0, loaded.getInventoryMaintPerc());
		assertEquals(1.5, loaded.getOneOffPriceMultiplier());
		// Seven delivery day entries come back even though the test sets none.
		assertEquals(7, loaded.getDelDaysPerWeek().size());
	}

	@Test
	void recalculationSetsCirculationAndStandardDeliveryFromTheWeeklyUsage() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		BillingData.sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID) values (500, 100)",
				"insert into PLPCBM6 (PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE) values (500, 12.4)");

		// Weekly usage 12.4 must give 13 in both columns, so the result is rounded up: rounding to
		// the nearest would give 12.
		Main.getBean(BillingMethod6Mgr.class).recalculateBM6(100);

		assertEquals(13, number("select INVENTORYINCIRC from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 500"));
		assertEquals(13, number("select MINIMUMQUANTITY from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 500"));
		t.end(false);
	}

	/** p163 recalculates the lines of the customers of the plant's business units (by their default business unit). */
	@Test
	void plantProcessRecalculatesThePlantsCustomers() throws Exception {
		// Committed through settings, not on a transaction. Customer 700 has business unit 1 as
		// its default, business unit 1 belongs to plant 1, and plant process 20 ties process 163
		// to plant 1.
		BillingData.settings(BillingMethod6Test.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (163, 'Billing method 6 recalculation')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 163, 0, 1440, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID) values (700, 700, 'Spa', 700, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID) values (710, 700)",
				"insert into PLPCBM6 (PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE) values (710, 7.2)");

		// Runs plant process 20 on the server. Its result is read afterwards in a new transaction,
		// where usage 7.2 must be rounded up to 8.
		TestServer.runPlantProcess(20);

		Transaction t = Transaction.begin();
		assertEquals(8, number("select INVENTORYINCIRC from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 710"));
		t.end(false);
	}

	/** A line's factors: its contract product's first, then its product's in the plant, then its product group's. */
	@Test
	void currentFactorsOfALineComeFromItsMostSpecificLevel() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		BillingData.sql("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (60, 'SHEET', 51)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (600, 100, 60)",
				"insert into PRODUCTGROUPBM6 (PRODUCTGROUP_ID, INVENTORYMAINTPERC, ONEOFFPRICEMULTIPLIER) values (51, 20, 1.2)",
				"insert into PRODUCTGROUPBM6DELDAYS (PRODUCTGROUPBM6DELDAYS_ID, PRODUCTGROUP_ID, DELIVERIESPERWEEK, CIRCINVENTORYMULTIPLIER) values (1, 51, 2, 3)",
				"insert into PLANTPRODSETTINGSBM6 (PLANTPRODSETTINGSBM6_ID, PRODUCT_ID, PLANT_ID, ONEOFFPRICEMULTIPLIER) values (1, 60, 1, 2)",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (70, 600)",
				"insert into CONTRACTPRODUCTBM6 (CONTRACTPRODUCT_ID, INVENTORYMAINTPERC) values (70, 40)");

		FactorsBM6 factors = Main.getBean(ProductMgr.class).getBM6CurrentFactors(600);

		assertEquals(40.0, factors.getLevelBM6().getInventoryMaintPerc());
		assertEquals(2.0, factors.getLevelBM6().getOneOffPriceMultiplier());
		// Index 1 is expected to hold the entry for two deliveries a week, the only day row
		// inserted, with multiplier 3.
		assertEquals(3.0, factors.getListBM6DelDays().get(1).getCircInventoryMultiplier());
		t.end(false);
	}
}
