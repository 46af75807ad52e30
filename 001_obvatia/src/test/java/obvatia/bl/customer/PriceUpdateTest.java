/*
 * Tests percentage price updates against one shared test database, seeded once in start() with a
 * towel, a euro currency, general price list 5, customer 7's own prices and plant 1's settings.
 * Each test adds any extra rows it needs and runs PriceUpdates through the update(...) overloads,
 * which narrow to one full call. It then reads the price rows back through prices(...) as
 * "price@date" strings. A run with canCommit false must leave the rows as they were. A committed
 * run adds a row 10% higher from 2025-01-01 and keeps the old row. Rows are never deleted, so data
 * stays in the database for the later tests.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * A percentage price update of the general rent price list gives the products a new price from
 * the start date; a test run changes nothing. The same for a customer's own rent and repair price.
 */
class PriceUpdateTest {

	/**
	 * Database URL for this test class; start() and every helper open their own short JDBC
	 * connection to it rather than sharing one.
	 */
	private static final String URL = TestServer.dbUrl(PriceUpdateTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PriceUpdateTest.class);
		// Runs the business code inside a nested dummy session of plant 1, the plant whose
		// settings are inserted below; stop() ends this session again.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (9, 'TOWEL')");
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (12, 'EUR', 2)");
			// Price type 2 is the rent type that the default update(...) overloads select
			// (listType 2).
			s.executeUpdate("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, ACTIVE, PRICETYPE, CURRENCY_ID) values (5, 'STD', 'Standard', 'Y', 2, 12)");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (3, '*')");
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (2, 'FOLD')");
			// The row read by prices(): price 2.5 from 2020-01-01, which a committed +10% run
			// follows with 2.75 from 2025-01-01.
			s.executeUpdate("insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE)"
					+ " values (101, 5, 9, 3, 2, 2.5, DATE '2020-01-01')");
			// customer 7 of business unit 1 with its own rent price list and rent price for the towel
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (7, 1007, 'Hotel', 1, 12)");
			// Customer 7's rent price list of type 2, active from 2020-01-01, next to the general
			// lists.
			s.executeUpdate("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (70, 7, 2, 1, DATE '2020-01-01')");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (71, 7, 9, 3, 2, DATE '2020-01-01')");
			// Customer 7's own towel rent price 4, which the customer rent test expects to follow
			// with 4.4.
			s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (72, 71, 4, DATE '2020-01-01')");
			s.executeUpdate("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE) values (4, 'SEAM')");
			// Repair price 3 for SEAM, the repair type that update(general, 9, canCommit) selects
			// by code.
			s.executeUpdate("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, CUSTOMER_ID, REPAIRTYPE_ID, PRICE, STARTDATE) values (73, 7, 4, 3, DATE '2020-01-01')");
			// repair type HEM with a price and a price per minute in the general list and for the customer
			s.executeUpdate("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE) values (5, 'HEM')");
			// HEM has both a fixed price (20) and a per-minute price (1), so the per-minute-only
			// test can check that only one of them moves.
			s.executeUpdate("insert into GENERALREPAIRPRICE (GENERALREPAIRPRICE_ID, GENERALPRICELIST_ID, REPAIRTYPE_ID, PRICE, PRICEPERMINUTE, STARTDATE) values (102, 5, 5, 20, 1, DATE '2020-01-01')");
			// Customer HEM prices: fixed 6 and 0.5 per minute; the per-minute test expects 0.55.
			s.executeUpdate("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, CUSTOMER_ID, REPAIRTYPE_ID, PRICE, PRICEPERMINUTE, STARTDATE) values (74, 7, 5, 6, 0.5, DATE '2020-01-01')");
			// an emblem on the customer's emblem template
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'LOGO')");
			s.executeUpdate("insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CUSTOMER_ID, ACTIVE, CODE) values (80, 7, 'Y', 'HOTEL')");
			s.executeUpdate("insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (81, 80, 10, 3)");
			// Price of the customer's emblem template line, 1.2, which the emblem test expects to
			// become 1.32.
			s.executeUpdate("insert into EMBLEMTEMPLATELINEPRICE (EMBLEMTEMPLATELINEPRICE_ID, EMBLEMTEMPLATELINE_ID, PRICE, STARTDATE) values (82, 81, 1.2, DATE '2020-01-01')");
			// General emblem price 2 of list 5 for the same LOGO product and size.
			s.executeUpdate("insert into GENERALEMBLEMPRICE (GENERALEMBLEMPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) values (103, 5, 10, 3, 2, DATE '2020-01-01')");
			// a wearer of the customer with a priced employment (function COOK of the customer) and a priced inventory line
			s.executeUpdate("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CUSTOMER_ID, CODE) values (95, 7, 'COOK')");
			// Default price 10 of the customer's COOK function; list type 25 raises it to 11.
			s.executeUpdate("insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, PRICE, STARTDATE) values (96, 95, 10, DATE '2020-01-01')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (90, 7, 501, 'Ann Smith')");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, WEARERFUNCTION_ID) values (91, 90, 1, 95)");
			// Employment price 8 (list type 11) and, below, inventory price 3 (list type 12); both
			// are expected to rise by 10%.
			s.executeUpdate("insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, PRICE, STARTDATE) values (93, 91, 8, DATE '2020-01-01')");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (92, 91, 9, 3, 2)");
			s.executeUpdate("insert into WEARERINVPRICE (WEARERINVPRICE_ID, WEARERINVENTORY_ID, PRICE, STARTDATE) values (94, 92, 3, DATE '2020-01-01')");
			// wearer inventory prices are updated only with this setting of the plant on
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			// This setting is inserted with plain SQL, so it only counts once the settings list is
			// rebuilt below.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9301, 1, 'WEARERINVENTPRICE', 'true')");
		}
		// Rebuilds the settings list after the inserts, as the anniversary test does again after
		// adding its own setting.
		AppServer.getInstance().buildSystemSettingsList();
	}

	@AfterAll
	static void stop() {
		// Tears down in reverse order of start(): the nested session first, then the test server.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Default query: the general rent prices of list 5 for the towel, oldest first.
	 */
	private static String prices() throws Exception {
		return prices("select PRICE, STARTDATE from GENERALRENTPRICE where GENERALPRICELIST_ID = 5 and PRODUCT_ID = 9 order by STARTDATE");
	}

	/**
	 * Joins the rows into one string, each row as first column, '@', second column, separated by
	 * single spaces. An empty result gives "". The first column must be numeric and the second a
	 * date.
	 */
	private static String prices(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				// stripTrailingZeros makes a stored 2.750 compare as 2.75; toPlainString keeps a
				// value such as 20, stripped to 2E+1, written as "20".
				sb.append(rs.getBigDecimal(1).stripTrailingZeros().toPlainString()).append('@').append(rs.getDate(2)).append(' ');
			}
		}
		// Drops the space left after the last row.
		return sb.toString().trim();
	}

	/**
	 * General price lists, rent type 2.
	 */
	private static void update(boolean canCommit) throws Exception {
		update(true, canCommit);
	}

	/**
	 * Rent type 2, for the general lists or for the customers.
	 */
	private static void update(boolean general, boolean canCommit) throws Exception {
		update(general, 2, canCommit);
	}

	/**
	 * Only for list type 9 (repair) is the fixed repair price updated, and only for SEAM; other
	 * list types pass no repair type code.
	 */
	private static void update(boolean general, int listType, boolean canCommit) throws Exception {
		update(general, listType, listType == 9, false, listType == 9 ? "SEAM" : null, canCommit);
	}

	private static void update(boolean general, int listType, boolean fixedRepairPrice, boolean perMinutePrice, String repairTypeCode,
			boolean canCommit) throws Exception {
		// Customer number 0 and frequency 0 select all customers and all invoice frequencies.
		update(general, listType, fixedRepairPrice, perMinutePrice, repairTypeCode, 0, 0, canCommit);
	}

	/**
	 * customerNumber == 0 goes in as the all-customers flag, and the number itself as both ends of
	 * the customer range. repairTypeCode == null sets the all-repair-types flag, and the code is
	 * passed as both ends of the repair type range. The frequency is likewise passed twice, as
	 * both ends of its range. The percentage is 10 and the start date 2025-01-01. canCommit false
	 * makes the run a test run that changes nothing.
	 */
	private static void update(boolean general, int listType, boolean fixedRepairPrice, boolean perMinutePrice, String repairTypeCode,
			long customerNumber, long frequency, boolean canCommit) throws Exception {
		// a list type (2 rent per piece, 4 rent per invoice frequency, 9 repair, 10 emblem, 11 wearer employment, 12 wearer inventory,
		// 25 wearer function) of all general price lists or all customers of business unit 1 (or the customer number), all products, the
		// repair type (or all) and the invoice frequency (or all): +10% from 2025-01-01
		Main.getBean(PriceUpdates.class).updatePrices(new ProxyCallbackProgressListener(), 0, -1, 1, general, listType,
				true, null, null, true, null, null,
				true, null, null, true, null, null, customerNumber == 0, customerNumber, customerNumber,
				true, true, true, true, true, repairTypeCode == null, true, true, true,
				null, null, null, null, null, null, null, null, null, null, 0, 0, frequency, frequency, repairTypeCode, repairTypeCode, null, null, null, null,
				fixedRepairPrice, perMinutePrice, true, 10, false, 0, false, 0, Date.valueOf("2025-01-01"),
				false, false, false, canCommit,
				true, 0, 0);
	}

	/** A price update of the chains' general price lists and its undo for chain CH1 only: CH2's list keeps the update. */
	@Test
	void undoOfAChainsPriceUpdateKeepsToTheChain() throws Exception {
		// Two chains with one price list each (ids 21 and 22), and each list with a towel rent
		// price of 2.5 from 2020-01-01.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			for (int chain = 1; chain <= 2; chain++) {
				s.executeUpdate("insert into CHAIN (CHAIN_ID, CODE) values (" + chain + ", 'CH" + chain + "')");
				s.executeUpdate("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, ACTIVE, PRICETYPE, CURRENCY_ID, CHAIN_ID) values (2" + chain
						+ ", 'CH" + chain + "', 'Chain', 'Y', 2, 12, " + chain + ")");
				s.executeUpdate("insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE)"
						+ " values (12" + chain + ", 2" + chain + ", 9, 3, 2, 2.5, DATE '2020-01-01')");
			}
		}
		// the rent price type (2) to update, as a price list of that type gives it
		GeneralPriceList rent = new GeneralPriceList(21);
		// Loads list 21 so that its rent price type can be passed as the type to update.
		Main.getBean(obvatia.dal.customer.IPDGeneralPriceList.class).load(rent);
		java.util.ArrayList<GeneralPriceList> types = new java.util.ArrayList<>(java.util.List.of(rent));
		PriceUpdates updates = Main.getBean(PriceUpdates.class);
		// Raises the lists of chains CH1 to CH2 by 10% from 2026-01-01.
		updates.updatePricePerChain(new ProxyCallbackProgressListener(), 0, -1, 99, true, false, "CH1", "CH2", 0, true, 0, 0, types, null, true, null, true, 10,
				Date.valueOf("2026-01-01"), null, null, null, false, false, true);
		// Fetches a new PriceUpdates bean for the second run instead of reusing the first.
		updates = Main.getBean(PriceUpdates.class);
		// For CH1 alone, with no percentage, a start date of 2026-02-01 and 2026-01-01 as the date
		// of the update to take back.
		updates.updatePricePerChain(new ProxyCallbackProgressListener(), 0, -1, 99, true, false, "CH1", "CH1", 0, true, 0, 0, types, null, true, null, false, 0,
				Date.valueOf("2026-02-01"), null, null, Date.valueOf("2026-01-01"), false, false, true);
		// Only rows dated 2026-02-01, which only the second, CH1-only call can have written.
		String sql = "select PRICE, STARTDATE from GENERALRENTPRICE where STARTDATE = DATE '2026-02-01' and GENERALPRICELIST_ID = ";
		assertTrue(prices(sql + 21).endsWith("@2026-02-01"));
		// CH2's list has no such row, so the formatted result is empty.
		assertEquals("", prices(sql + 22));
	}

	@Test
	void percentageUpdateGivesNewPricesFromTheStartDate() throws Exception {
		// A test run first: the list still holds only its original price.
		update(false);
		assertEquals("2.5@2020-01-01", prices());

		// Committed: 2.5 × 1.1 = 2.75, as a new row from 2025-01-01 beside the old one.
		update(true);
		assertEquals("2.5@2020-01-01 2.75@2025-01-01", prices());
	}

	/** A general rent price per changes per week gets its new price for its own number of changes. */
	@Test
	void percentageUpdateOfGeneralRentPricesPerChangesPerWeek() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, ACTIVE, PRICETYPE, CURRENCY_ID) values (6, 'CHG', 'Changes', 'Y', 2, 12)");
			// List 6 has one row for 2 and one for 3 changes per week, each priced at its number
			// of changes.
			for (int changes = 2; changes <= 3; changes++) {
				s.executeUpdate("insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CHANGESPERWEEK,"
						+ " PRICE, STARTDATE) values (10" + changes + "0, 6, 9, 3, 2, " + changes + ", " + changes + ", DATE '2020-01-01')");
			}
		}
		// Each count gets its own new row: 2 → 2.2 and 3 → 3.3; the query orders by changes per
		// week, then by date.
		update(true, 3, true);
		assertEquals("2@2020-01-01 2.2@2025-01-01 3@2020-01-01 3.3@2025-01-01",
				prices("select PRICE, STARTDATE from GENERALRENTPRICE where GENERALPRICELIST_ID = 6 order by CHANGESPERWEEK, STARTDATE"));
	}

	/** The general wash price list's price of the towel gets its new price too. */
	@Test
	void percentageUpdateOfGeneralWashPrices() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE)"
					+ " values (104, 5, 9, 3, 2, 1, DATE '2020-01-01')");
		}
		// List type 1 for wash prices; the wash price 1 of list 5 becomes 1.1.
		update(true, 1, true);
		assertEquals("1@2020-01-01 1.1@2025-01-01", prices("select PRICE, STARTDATE from GENERALWASHPRICE where PRODUCT_ID = 9 order by STARTDATE"));
	}

	/** The scheduled anniversary update (process 15) raises the general list of a customer's price list active a year ago today. */
	@Test
	void anniversaryOfACustomersPriceListRaisesItsGeneralPrices() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (15, 'BU15', 1)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (15, 1015, 'Spa', 15)");
			s.executeUpdate("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, ACTIVE, PRICETYPE) values (15, 'SPA', 'Y', 1)");
			s.executeUpdate("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, GENERALPRICELIST_ID, DATEACTIVE) values (15, 15, 1, 15, ?)"
					.replace("?", "DATE '" + java.time.LocalDate.now().minusYears(1) + "'"));
			s.executeUpdate("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (15, 15, 10, 2, DATE '2020-01-01')");
			// Percentage for the anniversary increase: 5.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9315, 1, 'ANNIVERSARYPRICEINCREASE', '5')");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (15, 'Anniversary prices')");
			// Active plant process 15 of plant 1, run directly below.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (15, 'Y', 1, 15, 0, 1440, 1)");
		}
		AppServer.getInstance().buildSystemSettingsList();
		obvatia.TestServer.runPlantProcess(15);
		// 2 × 1.05 = 2.1. The row queried by its id keeps its 2020-01-01 start date while its
		// price changes.
		assertEquals("2.1@2020-01-01", prices("select PRICE, STARTDATE from GENERALWASHPRICE where GENERALWASHPRICE_ID = 15"));
	}

	/** A price the external system delivers for a customer's rent price becomes its new price, and the import row is processed. */
	@Test
	void importedExternalPriceBecomesANewPrice() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (16, 7, 10)");
			s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (16, 16, 4, DATE '2020-01-01')");
			// Incoming price ('I') of 5 from 2026-01-01 for customer rent price row 16.
			s.executeUpdate("insert into EXTERNALPRICE (EXTERNALPRICE_ID, DIRECTION, SOURCETABLE, SOURCE_ID, PRICE, STARTDATE) values (16, 'I', 'CUSTOMERRENTPRICE', 16, 5,"
					+ " DATE '2026-01-01')");
		}
		Main.getBean(CustomerMgr.class).importExternalPrices();
		// The old price 4 stays, and 5 is added as a new row from 2026-01-01.
		assertEquals("4@2020-01-01 5@2026-01-01", prices("select PRICE, STARTDATE from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 16 order by STARTDATE"));
	}

	@Test
	void percentageUpdateOfACustomersOwnRentPrice() throws Exception {
		String sql = "select PRICE, STARTDATE from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 71 order by STARTDATE";
		// A test run for the customers leaves customer 7's rent price at 4.
		update(false, false);
		assertEquals("4@2020-01-01", prices(sql));

		update(false, true);
		// Committed: 4 × 1.1 = 4.4.
		assertEquals("4@2020-01-01 4.4@2025-01-01", prices(sql));
	}

	/** A rent update per invoice frequency changes only the price of the selected frequency. */
	@Test
	void rentUpdateOfOneInvoiceFrequency() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (8, 1008, 'Clinic', 1, 12)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (76, 8, 9, 3, 2, DATE '2020-01-01')");
			// Two rent prices for the same product line, with invoice frequency 4 and 13 and a
			// price equal to the frequency (row ids 74 and 83).
			for (int f : new int[] { 4, 13 }) {
				s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, INVOICEFREQUENCYNUMBER, STARTDATE) values (" + (70 + f)
						+ ", 76, " + f + ", " + f + ", DATE '2020-01-01')");
			}
		}

		// Customer 1008 only, rent per invoice frequency (type 4), frequency 4 only.
		update(false, 4, false, false, null, 1008, 4, true);

		// Only the frequency-4 price gets a new row (4 → 4.4); the frequency-13 price keeps its
		// single row.
		assertEquals("4@2020-01-01 4.4@2025-01-01 13@2020-01-01",
				prices("select PRICE, STARTDATE from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 76 order by INVOICEFREQUENCYNUMBER, STARTDATE"));
	}

	@Test
	void percentageUpdateOfACustomersRepairPrice() throws Exception {
		// SEAM's fixed price 3 becomes 3.3.
		update(false, 9, true);
		assertEquals("3@2020-01-01 3.3@2025-01-01", prices("select PRICE, STARTDATE from CUSTOMERREPAIRPRICE where CUSTOMER_ID = 7 and REPAIRTYPE_ID = 4 order by STARTDATE"));
	}

	@Test
	void perMinuteOnlyUpdateOfRepairPricesKeepsThePrice() throws Exception {
		// Per-minute only, for HEM, on the general lists and then on the customers.
		update(true, 9, false, true, "HEM", true);
		update(false, 9, false, true, "HEM", true);
		// A new 2025 row is still written, but with the unchanged fixed price 20.
		assertEquals("20@2020-01-01 20@2025-01-01", prices("select PRICE, STARTDATE from GENERALREPAIRPRICE where REPAIRTYPE_ID = 5 order by STARTDATE"));
		assertEquals("1@2020-01-01 1.1@2025-01-01", prices("select PRICEPERMINUTE, STARTDATE from GENERALREPAIRPRICE where REPAIRTYPE_ID = 5 order by STARTDATE"));
		// The customer's per-minute price 0.5 becomes 0.55.
		assertEquals("0.5@2020-01-01 0.55@2025-01-01", prices("select PRICEPERMINUTE, STARTDATE from CUSTOMERREPAIRPRICE where REPAIRTYPE_ID = 5 order by STARTDATE"));
	}

	@Test
	void percentageUpdateOfEmblemPrices() throws Exception {
		// Customer emblem template line: 1.2 × 1.1 = 1.32.
		update(false, 10, true);
		assertEquals("1.2@2020-01-01 1.32@2025-01-01", prices("select PRICE, STARTDATE from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINE_ID = 81 order by STARTDATE"));
		// General emblem price: 2 → 2.2.
		update(true, 10, true);
		assertEquals("2@2020-01-01 2.2@2025-01-01", prices("select PRICE, STARTDATE from GENERALEMBLEMPRICE where PRODUCT_ID = 10 order by STARTDATE"));
	}

	@Test
	void percentageUpdateOfAWearersEmploymentAndInventoryPrices() throws Exception {
		update(false, 11, true);
		// Inventory prices (type 12) are raised here because WEARERINVENTPRICE is switched on for
		// plant 1 in start().
		update(false, 12, true);
		assertEquals("8@2020-01-01 8.8@2025-01-01", prices("select PRICE, STARTDATE from WEAREREMPPRICE where WEAREREMPLOYMENT_ID = 91 order by STARTDATE"));
		// Inventory price 3 becomes 3.3, after employment price 8 became 8.8.
		assertEquals("3@2020-01-01 3.3@2025-01-01", prices("select PRICE, STARTDATE from WEARERINVPRICE where WEARERINVENTORY_ID = 92 order by STARTDATE"));
	}

	@Test
	void percentageUpdateOfACustomersWearerFunctionPrice() throws Exception {
		update(false, 25, true);
		// COOK's default price 10 becomes 11.
		assertEquals("10@2020-01-01 11@2025-01-01", prices("select PRICE, STARTDATE from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = 95 order by STARTDATE"));
	}
}
