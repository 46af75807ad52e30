/*
 * Runs the plant's status quo end to end against a database seeded once in start, then calls the
 * residual value step directly. The Order annotations fix the sequence: the second test runs only
 * after the first has inserted the in-circulation status 920 and run the process. Each check opens
 * its own JDBC connection through sql or value, so it sees the rows the server code committed. The
 * first test covers the process status, the garment values and the week's status quo tables; the
 * second covers the amounts under both replacement price types.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.GarmentData;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

/**
 * The status quo values the garments in circulation of the wearers of the business unit's
 * customers: the residual value percentage of the product list's scheme, the replacement price and
 * the residual amount; a garment without product list entry is counted apart and left alone. It
 * records the week's items in circulation and maximum inventories per wearer and article, and the
 * active wearers per function, which the periodical invoices rent; a rerun in the week replaces them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SQResidualValueTest {

	/**
	 * The seed step and every helper share this URL, which is derived from the test class.
	 */
	private static final String URL = TestServer.dbUrl(SQResidualValueTest.class);

	@BeforeAll
	static void start() throws Exception {
		// The server must be up before the seed rows are inserted, because the inserts go through
		// a connection to its database.
		TestServer.start(SQResidualValueTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// The statements run in array order. The update statements near the end change rows
			// inserted earlier in the same array, such as employment 12 and inventory 13, so
			// moving them ahead of their inserts would make them update nothing.
			for (String sql : new String[] {
					"insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')",
					"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9001, 1, 'SQRESIDUALVALUESELECTION', '0')",
					"insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)",
					"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (71, 5001, 'Hotel', 1)",
					"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (5, 'PG', 3)",
					"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID)"
							+ " values (6, 71, 3, 1, 1)",
					"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (10, 'SHIRT', 5)",
					"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (11, 'TROUSERS', 5)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')",
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7, 71, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (8, 7, 1)",
					"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEINACTIVE) values (11, 71, 1, 'Ann Smith', date '2026-06-30')",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (12, 11, 8)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVENTORY) values (13, 12, 10, 20, 1)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVENTORY) values (23, 12, 11, 20, 1)",
					"insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID, WASHESTOTAL, RESIDUALVALUE) values (14, 10, 20, 920, 30, 0)",
					"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID) values (15, 14, 13)",
					"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, DAYSINCIRCPREVISSUE, HISTREPLACEMENTPRICEFIRSTISSUE)"
							+ " values (16, 14, 0, 60)",
					"insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID, WASHESTOTAL, RESIDUALVALUE) values (24, 11, 20, 920, 30, 0)",
					"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID) values (25, 24, 23)",
					"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, DAYSINCIRCPREVISSUE) values (26, 24, 0)",
					"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONBASIS, REPLACEMENTPRICETYPE) values (17, 'RV', 2, 1)",
					"insert into RESVALSCHEMEDEFINITION (RESVALSCHEMEDEFINITION_ID, RESIDUALVALUESCHEME_ID, DEFINITIONTYPE, RANGESTART, RANGEEND, FIXEDPERCENTAGE)"
							+ " values (18, 17, 1, 0, 100, 25)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, RESIDUALVALUESCHEME_ID)"
							+ " values (19, 71, 10, 20, date '2020-01-01', 17)",
					"insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (21, 19, 80, date '2020-01-01')",
					"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (22, 'GPL')",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, GENERALPRICELIST_ID, DATEACTIVE, PRIORITY)"
							+ " values (23, 71, 3, 22, date '2020-01-01', 1)",
					"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (24, 22, 10, 80, date '2020-01-01')",
					// the status quo: Ann (gone since June) still has her shirt and trousers out, a maximum of 1 shirt;
					// Bob, a chef like Ann, has none out yet but may have 2 shirts
					"update CUSTOMER set DEFAULTBUSINESSUNIT_ID = 1 where CUSTOMER_ID = 71",
					"insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE) values (61, 'CHEF')",
					"update WEAREREMPLOYMENT set WEARERFUNCTION_ID = 61 where WEAREREMPLOYMENT_ID = 12",
					"update WEARERINVENTORY set MAXINVENTORY = 1 where WEARERINVENTORY_ID = 13",
					"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE) values (31, 71, 2, 'Bob Jones', date '2020-01-01')",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID, WEARERFUNCTION_ID) values (32, 31, 8, 61)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVENTORY, MAXINVENTORY)"
							+ " values (33, 32, 10, 20, 0, 2)",
					"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (23, 'Status quo')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (23, 'Y', 1, 23, 0, 10080, 1)" }) {
				// executeUpdate returns a row count that is ignored, so an update that matches no
				// row passes silently here.
				s.executeUpdate(sql);
			}
		}
		// The session is started only after all seed rows exist. The matching stop is in stop().
		GarmentData.startSession();
	}

	@AfterAll
	static void stop() {
		// Ends the session that start opened once the last test has run.
		GarmentData.stop();
	}

	private static void sql(String sql) throws Exception {
		// Each call gets a fresh connection. JDBC connections auto-commit by default, so the
		// change is visible to the server code before the helper returns.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	/** Runs the plant's status quo process 23 through the process runner. */
	private static void runStatusQuo() throws Exception {
		// Targets the seeded PLANTPROCESS row 23, whose process row is also 23.
		Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(23), false);
	}

	private static double value(String sql) throws Exception {
		// Only the first row and first column are read. Counts, sums and amounts therefore all
		// come back as doubles, and the assertEquals(int, double) calls widen the expected int.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// The -99 sentinel means no row matched, as opposed to a zero value. JDBC getDouble
			// also returns 0 for SQL NULL, so a sum over rows that are all null reads as 0.
			return rs.next() ? rs.getDouble(1) : -99;
		}
	}

	/**
	 * Without the item status "in circulation" the process fails rather than ending successfully; the status entered
	 * after the server's start is found.
	 */
	@Test
	@Order(1)
	void theStatusQuoProcessOfThePlantValuesTheGarments() throws Exception {
		// At this point the STATUS table has no row 920, which the seeded garments 14 and 24 carry
		// as their STATUS_ID, so the run must throw.
		assertThrows(ServerArchipelException.class, SQResidualValueTest::runStatusQuo);
		// The failed run must not leave process 23 in status 2, the status the successful run
		// below sets.
		assertNotEquals(2, value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 23"));
		// The status is inserted while the server is already running. The next run succeeding
		// shows that it reads the status at run time.
		sql("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'UI')");
		runStatusQuo();
		assertEquals(2, value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 23"));
		// One header exists for business unit 1, which is both the process and the invoice unit of
		// customer 71's activity.
		assertEquals(1, value("select count(*) from STATUSQUOHEADER where PROCESSBUSINESSUNIT_ID = 1"));
		// The value 25 is the FIXEDPERCENTAGE of scheme 17's only definition row, which covers the
		// range 0 to 100. That scheme is linked to shirt 10 in size XL through product list entry
		// 19.
		assertEquals(25, value("select RESIDUALVALUE from UNIQUEITEM where UNIQUEITEM_ID = 14"));
		// The customer replacement price 21 and the general replacement price 24 are both 80, so
		// this check holds whichever of the two the process reads.
		assertEquals(80, value("select REPLACEMENTPRICE from UNIQUEITEM where UNIQUEITEM_ID = 14"));
		// the status quo of the week: Ann's 2 items in circulation, Bob's maximum of 2 (Ann's no longer counts), 1 active chef
		String week = " where STATUSQUOHEADER_ID = (select STATUSQUOHEADER_ID from STATUSQUOHEADER H where H.YEAR_ * 100 + H.WEEK = YEARWEEK)"
				+ " and CUSTOMER_ID = 71 and DISTRIBUTIONPOINT_ID = 8";
		// The rows are Ann's shirt and trousers (inventories 13 and 23) plus Bob's shirt
		// (inventory 33). Bob is included although he has nothing in circulation.
		assertEquals(3, value("select count(*) from SQITEMINCIRCULATION" + week));
		// CIRCINVENTORY is 1 on both of Ann's inventories, giving 1 + 1 = 2.
		assertEquals(2, value("select sum(TOTALCIRCINV) from SQITEMINCIRCULATION" + week + " and WEAREREMPLOYMENT_ID = 12"));
		// Inventory 13 holds MAXINVENTORY 1, yet the sum is 0. Because of the getDouble behaviour
		// in value, this also passes if MAXINV is null.
		assertEquals(0, value("select sum(MAXINV) from SQITEMINCIRCULATION" + week + " and WEAREREMPLOYMENT_ID = 12"));
		assertEquals(2, value("select MAXINV from SQITEMINCIRCULATION" + week + " and WEAREREMPLOYMENT_ID = 32 and PRODUCT_ID = 10 and SIZEDEFINITION = 'XL'"));
		// Both employments have function 61, but only Bob is counted, giving 1.
		assertEquals(1, value("select ACTIVEWEARERSWITHFUNCTION from SQWEARER where DISTRIBUTIONPOINT_ID = 8 and WEARERFUNCTION_ID = 61"));
		// a second status quo of the week replaces the first
		runStatusQuo();
		// These counts cover the whole table, not just this week. Staying at 1, 3 and 1 after the
		// rerun shows the rows were replaced rather than added.
		assertEquals(1, value("select count(*) from STATUSQUOHEADER"));
		assertEquals(3, value("select count(*) from SQITEMINCIRCULATION"));
		assertEquals(1, value("select count(*) from SQWEARER"));
	}

	/** With replacement price type 2 of the scheme the replacement price is that of the garment's first issue. */
	@Test
	@Order(2)
	void garmentsInCirculationGetTheirResidualValue() throws Exception {
		// The header is built in memory rather than loaded from the database, with unit 1 for both
		// the process and the invoice side and today's date.
		StatusQuoHeader sq = new StatusQuoHeader();
		sq.setProcessBusinessUnit(new BusinessUnit(1));
		sq.setInvoiceBusinessUnit(new BusinessUnit(1));
		sq.setStatusQuoDate(new java.sql.Date(System.currentTimeMillis()));
		PlantProcess process = new PlantProcess(1);
		process.setPlant(new Plant(1));
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("SQ", "test", -1, 1);

		// This calls the residual value step directly, without the process runner, so PLANTPROCESS
		// status is not involved here.
		int[] result = Main.getBean(ProcessSQResidualValue.class).runSQResidualValue(sq, log, false, process);

		// Two garments are in circulation: shirt 14 with a product list entry and trousers 24
		// without one. The result holds 1 in each of its two positions.
		assertArrayEquals(new int[] { 1, 1 }, result);
		assertEquals(25, value("select RESIDUALVALUE from UNIQUEITEM where UNIQUEITEM_ID = 14"));
		assertEquals(80, value("select REPLACEMENTPRICE from UNIQUEITEM where UNIQUEITEM_ID = 14"));
		// The amount is the residual percentage applied to the replacement price: 25 % of 80 = 20.
		assertEquals(20, value("select RESIDUALVALUEAMOUNT from UNIQUEITEM where UNIQUEITEM_ID = 14"));
		// With the -99 sentinel from value, this asserts that no row for item 24 has a non-null
		// replacement price. The trousers, which have no product list entry, keep a null price.
		assertEquals(-99, value("select REPLACEMENTPRICE from UNIQUEITEM where UNIQUEITEM_ID = 24 and REPLACEMENTPRICE is not null"));

		// This changes the scheme in the database between two runs within the same test. Later
		// tests would see type 2.
		sql("update RESIDUALVALUESCHEME set REPLACEMENTPRICETYPE = 2 where RESIDUALVALUESCHEME_ID = 17");
		Main.getBean(ProcessSQResidualValue.class).runSQResidualValue(sq, log, false, process);
		// The price 60 is HISTREPLACEMENTPRICEFIRSTISSUE from item 14's fixed info row 16. It
		// replaces the 80 from the price lists.
		assertEquals(60, value("select REPLACEMENTPRICE from UNIQUEITEM where UNIQUEITEM_ID = 14"));
		// The percentage stays at 25, so the amount follows the new price: 25 % of 60 = 15.
		assertEquals(15, value("select RESIDUALVALUEAMOUNT from UNIQUEITEM where UNIQUEITEM_ID = 14"));
	}
}
