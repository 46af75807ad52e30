/*
 * Integration tests of the customer manager and the customer data-access beans, run against a test
 * database of this class's own. Each test inserts the rows it needs with plain JDBC, calls bean
 * methods obtained through Main.getBean, and then checks the stored rows or the returned objects
 * by id. Before all tests the class starts the test server and one nested dummy session for plant
 * 1, and it ends both after the last test, so every bean call runs inside that session. Tests
 * mostly use customer ids of their own (54, 55, 940, 960, 970–990 and others), so rows from one
 * test do not match another test's queries.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * A new customer gets its default delivery point, cost center, department, distribution
 * point and standard delivery and the price lists of its market segment; then its data, departments,
 * distribution points and delivery schemes change through the customer manager.
 */
class CustomerMasterDataTest {

	/**
	 * JDBC URL of this class's test database. Every helper opens a fresh DriverManager connection
	 * to it as sa with an empty password. Such connections auto-commit by default, so rows written
	 * by a helper are committed before the next bean call reads them.
	 */
	private static final String URL = TestServer.dbUrl(CustomerMasterDataTest.class);

	@BeforeAll
	static void start() throws Exception {
		// The server for this class is started before the session below is created through
		// AppServer.getInstance().
		TestServer.start(CustomerMasterDataTest.class);
		// One nested dummy session of plant 1 serves every test. The user-group check in the
		// consolidated-invoice test swaps this session's user group and puts it back in a finally
		// block.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		// Two price lists for market segment 4, with the same price type 2 and priority 1, that
		// differ only in currency: currency 2 maps to general list 5 and currency 3 to list 6. A
		// new segment-4 customer in currency 2 is expected to get list 5 alone, and one in
		// currency 3 is expected to get the COG list.
		sql("insert into PRICELISTPERMARKETSEGMENT (PRICELISTPERMARKETSEGMENT_ID, MARKETSEGMENT_ID, CURRENCY_ID, PRICETYPE, GENERALPRICELIST_ID, PRIORITY)"
				+ " values (1, 4, 2, 2, 5, 1)");
		sql("insert into PRICELISTPERMARKETSEGMENT (PRICELISTPERMARKETSEGMENT_ID, MARKETSEGMENT_ID, CURRENCY_ID, PRICETYPE, GENERALPRICELIST_ID, PRIORITY)"
				+ " values (2, 4, 3, 2, 6, 1)");
		// Transport article 3 is flagged as the default. The department test expects the standard
		// delivery of a new department's distribution point to use article 3.
		sql("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DEFAULTVALUE) values (3, 'CART', 'Y')");
		// Delivery scheme 1, which both delivery-scheme tests store for their customers.
		sql("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (1, 'WEEKLY', 1, 0)");
		// Day ids 2 and 4 are the days those tests pass as new Day(2) and new Day(4).
		sql("insert into DAY (DAY_ID, DAYNUMBER) values (2, 2)");
		sql("insert into DAY (DAY_ID, DAYNUMBER) values (4, 4)");
	}

	@AfterAll
	static void stop() {
		// The session ends before the server stops, the reverse of the order used in start.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static void sql(String sql) throws Exception {
		// Each call opens its own connection and closes it again. An SQL error propagates as an
		// exception and fails the calling test.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static long count(String sql) throws Exception {
		// count() returns the first column of the first row as a long. The tests use it to count
		// rows and also to read a single id or number column, such as a PAYMENTTERMS_ID. An
		// aggregate over no rows yields SQL NULL, which getLong reads as 0.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** The Cobra export (process 54) writes the customers of the plant's business units, a customer's unit as its screen stores it. */
	@Test
	void cobraExportWritesThePlantsCustomers() throws Exception {
		// A fresh temporary directory, so the only file in it after the run is the one the export
		// writes.
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("cobra");
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (54, 'BU54', 1)");
		// Customer 54, with number 5454, sits in business unit 54 of plant 1, the unit the export
		// reaches it through.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (54, 5454, 'Cobra hotel', 54)");
		// The folder setting points the export at the temporary directory. buildSystemSettingsList
		// then reloads the settings, so the new row is seen before the process runs.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9354, 1, 'COBRAEXPORTFOLDER', '" + dir + "')");
		sql("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (54, 'Cobra export')");
		// Plant process 54 links plant 1 to process 54 and is active, so runPlantProcess(54) has
		// something to run.
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (54, 'Y', 1, 54, 0, 1440, 1)");
		AppServer.getInstance().buildSystemSettingsList();
		// The directory is listed right after this call returns, so the export must already have
		// written its file by then.
		TestServer.runPlantProcess(54);
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(dir)) {
			// findFirst().get() throws if no file was written. The file must contain the customer
			// number and name joined by a semicolon.
			assertTrue(java.nio.file.Files.readString(files.findFirst().get()).contains("5454;Cobra hotel"));
		}
	}

	/** A customer belongs to the plant of its business unit, as its screen stores it: in the plant's order-form list, of that plant. */
	@Test
	void customerOfThePlantsBusinessUnitIsInThePlantsLists() throws Exception {
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (55, 'BU55', 1)");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (55, 5555, 'Plant hotel', 55, 'Y')");
		// Route 55 with a stop for customer 55, so the order-form look-up can reach this customer
		// through a route.
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (55, 55)");
		sql("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID) values (55, 55, 55)");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// The pairs 55,55 and 5555,5555 bracket route 55 and customer number 5555. Exactly
		// customer 55 is expected back.
		ArrayList<?> forms = mgr.getCustomersToPrintOrderForm(0, 1, null, null, 55, 55, 5555, 5555, null, null, 0, 1);
		assertEquals(java.util.List.of(55L), forms.stream().map(c -> ((PersistentObject) c).getID()).collect(java.util.stream.Collectors.toList()));
		// The plant id comes from business unit 55's PLANT_ID, which is 1.
		assertEquals(1, mgr.getCustomerPlantID(55));
	}

	@Test
	void newCustomerGetsItsDefaultChildrenAndChanges() throws Exception {
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// Market segment 4 together with currency 2 selects price list 5 in start. The other
		// fields give the customer an active date and an empty linen delivery-day list.
		Customer customer = new Customer();
		customer.setNumber(901);
		customer.setName("Hotel Nord");
		customer.setMarketSegment(new MarketSegment(4));
		customer.setCurrency(new Currency(2));
		customer.setDefaultBU(new BusinessUnit(1));
		customer.setDateActive(java.sql.Date.valueOf("2024-01-01"));
		customer.setLinenDeliveryDays(new ArrayList<>());
		CustomerBillingInfo billing = new CustomerBillingInfo();
		billing.setPaymentTerms(new PaymentTerms(61));
		customer.setCustomerBillingInfo(billing);
		// All optional arguments are null, 0 or false. The returned id is used in every query
		// below.
		long id = mgr.addCustomer(null, customer, null, null, null, null, null, null, null, null, 0, null, false);

		assertTrue(id > 0);
		// with the general block and the billing info that the invoices read
		assertEquals(1, count("select count(*) from CUSTOMERGENERAL where CUSTOMERGENERAL_ID = " + id));
		// count() reads the column value itself here, so 61 is the payment-terms id set on the
		// billing info.
		assertEquals(61, count("select PAYMENTTERMS_ID from CUSTOMERBILLINGINFO where CUSTOMER_ID = " + id));
		assertEquals(1, count("select count(*) from CUSTOMER where CUSTOMER_ID = " + id + " and NAME = 'Hotel Nord' and CUSTOMERNUMBER = 901"));
		// entered with no debtor, it is its own debtor (whom its invoices go to)
		assertEquals(id, count("select DEBTOR_ID from CUSTOMER where CUSTOMER_ID = " + id));
		// entered without a master account, it opens as its own master account
		assertEquals(id, ((Customer) mgr.getCustomerInfo(id)).getDebtor().getID());
		// Each default child exists exactly once: the delivery point and cost center directly on
		// the customer, and the department with its distribution point and standard delivery below
		// it.
		assertEquals(1, count("select count(*) from DELIVERYPOINT where CUSTOMER_ID = " + id));
		assertEquals(1, count("select count(*) from COSTCENTER where CUSTOMER_ID = " + id));
		// count() reads the department id itself; if there were several departments, only the
		// first row would be taken.
		long depID = count("select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = " + id);
		assertEquals(1, count("select count(*) from DISTRIBUTIONPOINT where DEPARTMENT_ID = " + depID));
		assertEquals(1, count("select count(*) from STANDARDDELIVERY S join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
				+ " where D.DEPARTMENT_ID = " + depID));
		// only the price list in the customer's currency
		assertEquals(5, count("select GENERALPRICELIST_ID from PRICELISTPERCUSTOMER where CUSTOMER_ID = " + id));
		// Segment 4 has two lists, so a single row shows that the currency-3 list 6 was left out.
		assertEquals(1, count("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = " + id));

		// The same Customer object and its billing info are changed and stored again. Both the
		// name and payment terms 62 must reach the database.
		customer.setName("Hotel Nord-Ost");
		billing.setPaymentTerms(new PaymentTerms(62));
		mgr.updateCustomer(customer, false, false, false, false, null, false);
		assertEquals(1, count("select count(*) from CUSTOMER where CUSTOMER_ID = " + id + " and NAME = 'Hotel Nord-Ost'"));
		assertEquals(62, count("select PAYMENTTERMS_ID from CUSTOMERBILLINGINFO where CUSTOMER_ID = " + id));

		// a new department gets a distribution point at the customer's delivery point, with a standard delivery
		Department dep = new Department();
		// new Customer(id) carries only the id and ties the department to the new customer.
		dep.setCustomer(new Customer(id));
		dep.setNumber(2);
		dep.setDescription("Kitchen");
		long dep2 = mgr.addDepartment(dep);
		// The non-null delivery point and the text 'Default distribution point' identify the point
		// that addDepartment creates on its own.
		assertEquals(1, count("select count(*) from DISTRIBUTIONPOINT where DELIVERYPOINT_ID is not null and DEPARTMENT_ID = " + dep2
				+ " and DESCRIPTION = 'Default distribution point'"));
		assertEquals(1, count("select count(*) from STANDARDDELIVERY S join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
				+ " where S.TRANSPORTARTICLE_ID = 3 and D.DEPARTMENT_ID = " + dep2));

		DistributionPoint dp = new DistributionPoint();
		dp.setDepartment(new Department(dep2));
		dp.setDistributionPointNumber(2);
		dp.setDescription("Bar");
		// A second, explicit point under the same department. The department then holds 2 points
		// (the default one and 'Bar'), and 'Bar' also gets a standard delivery.
		long dpID = mgr.addDistributionPoint(dp);
		assertEquals(2, count("select count(*) from DISTRIBUTIONPOINT where DEPARTMENT_ID = " + dep2));
		assertEquals(1, count("select count(*) from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = " + dpID));

		// delivery scheme 1: Tuesdays and Thursdays
		ArrayList<CustomerDeliveryScheme> schemes = new ArrayList<>();
		// One scheme row and one delivery day are built for each of days 2 and 4. Only the day-2
		// scheme row carries a route stop.
		ArrayList<DeliveryDay> days = new ArrayList<>();
		for (long day : new long[] {2, 4}) {
			CustomerDeliveryScheme cds = new CustomerDeliveryScheme(1);
			cds.setDay(new Day(day));
			cds.setActive(true);
			if (day == 2) {
				// served on Tuesdays by stop 3 of route 1
				obvatia.bl.delivery.RouteStop rs = new obvatia.bl.delivery.RouteStop();
				// Route 1 serves both as the delivery route and the return route. The stop carries
				// the flag 'I'.
				rs.setRoute(new obvatia.bl.delivery.Route(1));
				rs.setReturnRoute(new obvatia.bl.delivery.Route(1));
				rs.setStopNumber(3);
				rs.setDbFlag('I');
				cds.setAllRoutes(new ArrayList<>(java.util.List.of(rs)));
			}
			schemes.add(cds);
			DeliveryDay dd = new DeliveryDay(day);
			// Day 2 gets type 'B', day 4 gets type 'D'.
			dd.setDeliveryType(day == 2 ? 'B' : 'D');
			days.add(dd);
		}
		// The arguments are the customer, scheme 1, the schemes, the days, and the active date
		// 2024-01-01 given as epoch milliseconds.
		mgr.storeCustomerDeliverySchemes(id, 1, schemes, days, java.sql.Date.valueOf("2024-01-01").getTime());
		// One scheme row for each day passed.
		assertEquals(2, count("select count(*) from CUSTOMERDELIVERYSCHEME where DELIVERYSCHEME_ID = 1 and CUSTOMER_ID = " + id));
		// the customer's route stop, linked to the scheme
		assertEquals(1, count("select count(*) from DELIVERYSCHEMESPERSTOP D join ROUTESTOP R on R.ROUTESTOP_ID = D.ROUTESTOP_ID"
				+ " where R.ROUTE_ID = 1 and R.STOPNUMBER = 3 and D.DELIVERYSCHEME_ID = 1 and D.CUSTOMER_ID = " + id));
		// One customer delivery day for each day passed.
		assertEquals(2, count("select count(*) from CUSTOMERDELIVERYDAY where CUSTOMER_ID = " + id));
		// Tuesday is the billing day, Thursday a delivery-only day
		assertEquals(1, count("select count(*) from CUSTOMERDELIVERYDAY where DAY_ID = 2 and DELIVERYTYPE = 'B' and CUSTOMER_ID = " + id));
		// The days are read back through the data-access bean with second argument 1.
		ArrayList<DeliveryDay> stored = Main.getBean(obvatia.dal.customer.IPDCustomer.class).loadDeliveryDays(id, 1);
		// Tuesday 2026-03-03, day 2, counts as DELIVERY_TYPE_DELIVERY. Thursday 2026-03-05, day 4,
		// does not.
		assertTrue(DeliveryDay.isDayOfType(stored, java.sql.Date.valueOf("2026-03-03"), ProductListPerCustomer.DELIVERY_TYPE_DELIVERY));
		assertFalse(DeliveryDay.isDayOfType(stored, java.sql.Date.valueOf("2026-03-05"), ProductListPerCustomer.DELIVERY_TYPE_DELIVERY));
		// Both scheme rows come back through the manager.
		assertEquals(2, mgr.getCustomerAndDeliverySchemes(id).getAllDeliverySchemes().size());
		// stored again, the scheme's days are not doubled
		mgr.storeCustomerDeliverySchemes(id, 1, schemes, days, java.sql.Date.valueOf("2024-01-01").getTime());
		// The same lists are stored a second time, and the count must stay at 2, not rise to 4.
		assertEquals(2, count("select count(*) from CUSTOMERDELIVERYDAY where CUSTOMER_ID = " + id));
	}

	/** A customer with garments of its own gets the COG price list named by the system setting COGPRICETABLECODE. */
	@Test
	void customerOwnedGarmentsGetTheCogPriceList() throws Exception {
		// The COG setting below is stored for plant 1.
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
		sql("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (9, 'COG')");
		// The setting names the list by code 'COG', which is general list 9. The settings are then
		// rebuilt so that addCustomer sees the new value.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9901, 1, 'COGPRICETABLECODE', 'COG')");
		AppServer.getInstance().buildSystemSettingsList();
		Customer customer = new Customer();
		customer.setNumber(902);
		customer.setName("Garage Sud");
		customer.setMarketSegment(new MarketSegment(4));
		// Currency 3 would match segment 4's list 6 from start. This test checks only the COG
		// list.
		customer.setCurrency(new Currency(3));
		customer.setDefaultBU(new BusinessUnit(1));
		customer.setDateActive(java.sql.Date.valueOf("2024-01-01"));
		customer.setLinenDeliveryDays(new ArrayList<>());
		// customerRelated 1 is the value this test sets for a customer with garments of its own.
		customer.setCustomerRelated(1);
		long id = Main.getBean(CustomerMgr.class).addCustomer(null, customer, null, null, null, null, null, null, null, null, 0, null, false);
		// Exactly one COG row with price type 2 for the new customer.
		assertEquals(1, count("select count(*) from PRICELISTPERCUSTOMER where GENERALPRICELIST_ID = 9 and PRICETYPE = 2 and CUSTOMER_ID = " + id));
	}

	/**
	 * An activity that product groups of the customer belong to is not removed, an unused one is; a customer with an
	 * open mounting order is not deleted, once the order is completed it is.
	 */
	@Test
	void usedActivityAndCustomerWithOpenWorkOrderStay() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (940, 940, 'Busy')");
		// Product group 941 belongs to activity 41, and customer 940 has that group, so activity
		// 41 is in use while activity 42 is not.
		sql("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (941, 'G941', 41)");
		sql("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUPPERCUSTOMER_ID, CUSTOMER_ID, PRODUCTGROUP_ID) values (942, 940, 941)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (941, 940, 41, 1)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (942, 940, 42, 1)");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// The message is compared in full, so any change to its wording breaks this assertion.
		assertEquals("The activity cannot be removed: product groups of the customer belong to it.", assertThrows(ServerArchipelException.class, () -> mgr.deleteCustomerActivities(940, 41, 1, true)).getMessage());
		mgr.deleteCustomerActivities(940, 42, 1, true);
		// max() over the remaining activity ids is 41, which shows that 42 was removed and 41
		// kept.
		assertEquals(41, count("select max(ACTIVITY_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = 940"));

		sql("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (943, '20', 'MO')");
		// Work order 943 of origin 2 has status 943, of type 'MO' and code '20'. With that code
		// the delete is refused.
		sql("insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, ORIGIN, STATUS_ID) values (943, 940, 2, 943)");
		assertEquals("The customer cannot be deleted: it has open mounting orders (MO).", assertThrows(ServerArchipelException.class, () -> mgr.deleteCustomer(940)).getMessage());
		// Changing only the status code to '30' lets the same delete go through.
		sql("update STATUS set CODE = '30' where STATUS_ID = 943");
		mgr.deleteCustomer(940);
		assertEquals(0, count("select count(*) from CUSTOMER where CUSTOMER_ID = 940"));
	}

	/**
	 * A linen delivery day added to a customer (the customer update passes the customer and the type of merchandise) comes to
	 * its product lines once.
	 */
	@Test
	void newCustomerDeliveryDayComesToItsProductLines() throws Exception {
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (9301, 930, 1)");
		// One day-2 delivery day with type of merchandise 1, inserted without a row id.
		sql("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (930, 2, 1)");
		obvatia.dal.customer.IPDProductListPerCustomer pd = Main.getBean(obvatia.dal.customer.IPDProductListPerCustomer.class);
		// Both calls run inside one explicit transaction. end(true) sits in finally, so the
		// transaction is ended even when a call throws.
		obvatia.dal.Transaction t = obvatia.dal.Transaction.begin();
		try {
			// The copy is called twice on purpose: the line must still hold the day only once.
			pd.copyProductDeliveryDaysFromCustomer(930, 1);
			pd.copyProductDeliveryDaysFromCustomer(930, 1);
		} finally {
			t.end(true);
		}
		// The sum of DAY_ID is 2 only when a single day-2 row exists; a doubled copy would give 4.
		assertEquals(2, count("select sum(DAY_ID) from PRODUCTDELIVERYDAY where PRODUCTLISTPERCUSTOMER_ID = 9301"));
	}

	/** Deleting a customer's special charge also removes it from that customer's weighing categories, not from another's. */
	@Test
	void deletedSpecialChargeLeavesTheCustomersWeighingCategories() throws Exception {
		sql("insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID) values (945, 946)");
		sql("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (945, 945, 947)");
		// Customer 948 has the same weighing category 947 and is linked to the same charge 946.
		// That link must survive the delete for 945.
		sql("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (948, 948, 947)");
		sql("insert into WCPCSPECIALCHARGE (WEIGHINGCATEGPERCUSTOMER_ID, SPECIALCHARGE_ID) values (945, 946)");
		sql("insert into WCPCSPECIALCHARGE (WEIGHINGCATEGPERCUSTOMER_ID, SPECIALCHARGE_ID) values (948, 946)");
		// The arguments are customer 945 and special charge 946.
		Main.getBean(obvatia.bl.billing.BillingService.class).deleteCustomerSpecialCharge(945, 946);
		assertEquals(0, count("select count(*) from CUSTOMERSPECIALCHARGE where CUSTOMER_ID = 945"));
		// count() reads the id itself: only 948's link to charge 946 remains, so the result is
		// 948.
		assertEquals(948, count("select WEIGHINGCATEGPERCUSTOMER_ID from WCPCSPECIALCHARGE where SPECIALCHARGE_ID = 946"));
	}

	/** The customer screen's customer comes with its debtor's invoice contact person and its quality grade's code. */
	@Test
	void customerOpensWithInvoiceContactAndGrade() throws Exception {
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (988, 'A')");
		// Customer 988 is its own debtor, has quality grade 988 and business unit 1.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, QUALITYGRADE_ID, DEFAULTBUSINESSUNIT_ID) values (988, 1988, 'Graded', 988, 988, 1)");
		// Contact person 988 of customer 988 is flagged as the invoice contact person.
		sql("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME, INVOICECONTACTPERSON) values (988, 988, 'Eva', 'Y')");
		Customer customer = (Customer) Main.getBean(CustomerMgr.class).getCustomerInfo(988);
		// The contact is reached through the debtor's billing info. That debtor is the customer
		// itself.
		assertEquals(988, customer.getDebtor().getCustomerBillingInfo().getContactPerson().getID());
		assertEquals("A", customer.getQualityGrade().getCode());
	}

	/** A delivery scheme as its dialog loads it, stored again, keeps its route stop's one link; a stop removed from it goes. */
	@Test
	void deliverySchemeStoredAgainKeepsItsRouteStop() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (987, 1987, 'Routed')");
		// Route 987 drives on day 4, the same day as the scheme below.
		sql("insert into ROUTE (ROUTE_ID, CODE, DRIVINGDAY_ID) values (987, 'R987', 4)");
		obvatia.bl.delivery.RouteStop rs = new obvatia.bl.delivery.RouteStop();
		rs.setRoute(new obvatia.bl.delivery.Route(987));
		// The in-memory route also gets driving day 4, matching the row.
		rs.getRoute().setDrivingDay(new Day(4));
		rs.setReturnRoute(new obvatia.bl.delivery.Route(987));
		rs.setStopNumber(1);
		rs.setDbFlag('I');
		CustomerDeliveryScheme cds = new CustomerDeliveryScheme(1);
		cds.setDay(new Day(4));
		cds.setActive(true);
		cds.setAllRoutes(new ArrayList<>(java.util.List.of(rs)));
		DeliveryDay dd = new DeliveryDay(4);
		dd.setDeliveryType('B');
		ArrayList<DeliveryDay> days = new ArrayList<>(java.util.List.of(dd));
		long active = java.sql.Date.valueOf("2024-01-01").getTime();
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// The first store creates the route stop and its link for customer 987.
		mgr.storeCustomerDeliverySchemes(987, 1, new ArrayList<>(java.util.List.of(cds)), days, active);
		// The week is loaded as the dialog loads it. Its routes then replace the hand-built stop,
		// so the second store gets the stop as it was saved.
		CustomerDeliverySchemePerWeek week = mgr.getCustomerDeliverySchemePerWeek(987, 1);
		cds.setAllRoutes(new ArrayList<>(week.getAllRoutes()));
		mgr.storeCustomerDeliverySchemes(987, 1, new ArrayList<>(java.util.List.of(cds)), days, active);
		// After two stores there is still exactly one link between the stop and the scheme.
		assertEquals(1, count("select count(*) from DELIVERYSCHEMESPERSTOP where CUSTOMER_ID = 987"));
		// The loaded stop is flagged 'D'. The next store is expected to remove the route stop of
		// 987 altogether.
		week.getAllRoutes().get(0).setDbFlag('D');
		mgr.storeCustomerDeliverySchemes(987, 1, new ArrayList<>(java.util.List.of(cds)), days, active);
		assertEquals(0, count("select count(*) from ROUTESTOP where CUSTOMER_ID = 987"));
	}

	/** A customer's special charge keeps the turnover groups entered with it, and their change when stored again. */
	@Test
	void specialChargeKeepsItsTurnoverGroups() throws Exception {
		sql("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY) values (971, 'FUEL', 1)");
		obvatia.bl.billing.CustomerSpecialCharge charge = new obvatia.bl.billing.CustomerSpecialCharge(971);
		charge.setCustomer(new Customer(970));
		// One turnover group, 972, is entered with charge 971 of customer 970.
		charge.setAllTurnoverGroups(new ArrayList<>(java.util.List.of(new obvatia.bl.billing.TurnoverGroup(972))));
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		mgr.storeAllCustomerSpecialCharges(970, new ArrayList<>(java.util.List.of(charge)));
		// The sum of the group ids is 972 with the first group and 973 after the swap. If the old
		// group were kept, the sum would be 1945.
		String groups = "select sum(TURNOVERGROUP_ID) from CUSTOMERSPECIALCHARGETOGDEF where CUSTOMER_ID = 970 and SPECIALCHARGE_ID = 971";
		assertEquals(972, count(groups));
		charge.setAllTurnoverGroups(new ArrayList<>(java.util.List.of(new obvatia.bl.billing.TurnoverGroup(973))));
		mgr.storeAllCustomerSpecialCharges(970, new ArrayList<>(java.util.List.of(charge)));
		assertEquals(973, count(groups));
	}

	/** The cut-off date stays while an activity invoiced by the business unit has its final invoice. */
	@Test
	void finalInvoiceOfTheBusinessUnitBlocksCutOffDateChange() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (950, 950, 'Closed')");
		// An activity of customer 950 with invoice business unit 7 and its final invoice created.
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, FINALINVOICECREATED) values (95, 950, 7, 'Y')");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// The change is blocked for unit 7. Unit 8 has no such activity, so the change is allowed
		// there.
		assertEquals(false, mgr.canChangeCutOffDate(950, 7));
		assertEquals(true, mgr.canChangeCutOffDate(950, 8));
	}

	/** Moving an activity to another processing business unit moves the rent of that activity's product lines only. */
	@Test
	void activityMovedToAnotherBusinessUnitMovesItsRent() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (960, 960, 'Moved')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, RENTBUSINESSUNIT_ID) values (9601, 960, 1, 61)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, RENTBUSINESSUNIT_ID) values (9602, 960, 2, 61)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, RENTBUSINESSUNIT_ID) values (9603, 960, 3, 62)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (961, 960, 9601, 5, 61)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (962, 960, 9602, 6, 61)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (963, 960, 9603, 5, 62)");
		Main.getBean(CustomerMgr.class).updateRentBusinessUnit(63, 960, 5, 61);
		assertEquals(63, count("select RENTBUSINESSUNIT_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 9601"));
		assertEquals(61, count("select RENTBUSINESSUNIT_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 9602"));
		assertEquals(62, count("select RENTBUSINESSUNIT_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 9603"));
	}

	/**
	 * The customer screens' look-ups: first and last customer and debtor of a business unit, customers processed or
	 * invoiced by it, those stopped at on a route control, and product lines without a price.
	 */
	@Test
	void lookUpsByBusinessUnitRouteControlAndMissingPrice() throws Exception {
		// Customers 971 and 973 share default unit 71, and 973 is inactive. Customer 972 has no
		// default unit but is its own debtor.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (971, 971, 'A', 71, 'Y')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (972, 972, 'B', 972, 'Y')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (973, 973, 'C', 71, 'N')");
		// 972's activity is processed by unit 72 and invoiced by unit 73 with invoice frequency 4.
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID)"
				+ " values (971, 972, 72, 73, 4)");
		// Route control 97 stops at 971 and at 973.
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID) values (971, 97, 971)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID) values (973, 97, 973)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9721, 972, 1, DATE '2024-01-01')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9722, 972, 2, DATE '2024-01-01')");
		sql("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (9721, 9721, 1.5, DATE '2024-01-01')");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);

		// The first customer of unit 71 is 971.
		assertEquals(971, mgr.getMinCustomer(false, false, 71, true, (SelectionCriteria) null).getID());
		// With the last argument false the last customer of unit 71 is 973; with it true it is
		// 971, so true leaves out the inactive 973.
		assertEquals(973, mgr.getMaxCustomer(false, false, 71, true, false).getID());
		assertEquals(971, mgr.getMaxCustomer(false, false, 71, true, true).getID());
		// With the first flag true, unit 72 finds 972 through its activity's processing unit.
		assertEquals(972, mgr.getMinCustomer(true, false, 72, false, false).getID());
		// Invoice unit 73 matches only with frequency 4; with 5 nothing is found and null comes
		// back.
		assertEquals(972, mgr.getMaxInvCustomer(73, 4).getID());
		assertNull(mgr.getMinInvCustomer(73, 5));
		// Debtor 972 is found by processing unit 72 but not by invoice unit 73.
		assertEquals(972, mgr.getMinDebtor(true, false, 72).getID());
		assertNull(mgr.getMinDebtor(true, false, 73));
		assertTrue(mgr.isCustomerProcessedByBusinessUnit(972, 72));
		assertFalse(mgr.isCustomerProcessedByBusinessUnit(971, 72));
		// Unit 73 only invoices 972. The call is true with the last flag set and false with only
		// the third flag set.
		assertTrue(mgr.isCustomerProcessedOrInvoicedByBU(972, 73, false, true));
		assertFalse(mgr.isCustomerProcessedOrInvoicedByBU(972, 73, true, false));

		// Of the two stops on route control 97, only 971 comes back. 971 and 973 differ in name
		// and in the active flag.
		ArrayList<?> toPrint = mgr.getCustomersToPrintOrderForm(new RouteControl(97));
		assertEquals(1, toPrint.size());
		assertEquals(971, ((PersistentObject) toPrint.get(0)).getID());

		ArrayList<?> missing = mgr.getCollectionForMissingPrices(972, 2, java.sql.Date.valueOf("2024-06-01").getTime());
		assertEquals(1, missing.size());
		assertEquals(9722, ((PersistentObject) missing.get(0)).getID());
	}

	/**
	 * Look-ups of invoicing and printing: first and last customer of a business unit whose debtor gets consolidated
	 * invoices, order-form customers by route, depot, visit day and communication method, debtors by number range, a
	 * customer's debtor, active today, currency through a wearer employment, default unit among the user group's.
	 */
	@Test
	void consolidatedInvoiceOrderFormAndDebtorLookUps() throws Exception {
		// Shared column list. All four customers are in unit 81 for both default and invoicing,
		// with frequency 3 and currency 2; they differ in debtor, communication method and
		// inactive date.
		String cols = "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID,"
				+ " INVOICEFREQUENCY_ID, ACTIVE, CURRENCY_ID, COMMUNICATIONMETHOD_ID, DATEINACTIVE) values ";
		// Customer 979 has debtor 981 and no communication method.
		sql(cols + "(979, 979, 'W', 981, 81, 81, 3, 'Y', 2, null, null)");
		sql(cols + "(981, 981, 'X', 981, 81, 81, 3, 'Y', 2, 8, null)");
		sql(cols + "(982, 982, 'Y', 981, 81, 81, 3, 'Y', 2, 8, null)");
		// Customer 983 is its own debtor and has been inactive since 2024-01-01.
		sql(cols + "(983, 983, 'Z', 983, 81, 81, 3, 'Y', 2, 8, DATE '2024-01-01')");
		// 979 has an activity invoiced by unit 82.
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (979, 979, 82, 3)");
		// Debtor 981 gets consolidated invoices; debtor 983 does not.
		sql("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, CONSOLIDATEDINVOICE) values (981, 981, 'Y')");
		sql("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, CONSOLIDATEDINVOICE) values (983, 983, 'N')");
		sql("insert into CUSTOMERSPERCLUSTER (CUSTOMERSPERCLUSTER_ID, CLUSTER_ID, CUSTOMER_ID) values (982, 1, 982)");
		sql("insert into DEPOT (DEPOT_ID, CODE) values (81, 'D1')");
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DEPOT_ID) values (81, 5, 81)");
		sql("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID) values (981, 81, 981)");
		sql("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID) values (982, 81, 982)");
		// Route 5 in depot D1 stops at 981, 982 and 979.
		sql("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID) values (979, 81, 979)");
		sql("insert into COMMUNICATIONMETHOD (COMMUNICATIONMETHOD_ID, CODE) values (8, 'MAIL')");
		// delivery days as the delivery schemes store them: the type of merchandise, no row id
		sql("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (981, 2, 1)");
		sql("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (979, 2, 1)");
		sql("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (982, 3, 1)");
		sql("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (982, 5, 2)");
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (981, 982)");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (981, 981)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID) values (981, 981)");
		sql("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNIT_ID, USERGROUP_ID) values (81, 98)");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);

		// 983's debtor gets no consolidated invoices, 982 is in a cluster, 979 has an activity invoiced by another unit
		assertEquals(982, mgr.getMaxInvConsolidatedCustomer(81, 3).getID());
		// The flagged forms return 981 at either end of the range. With these flags 982 is
		// dropped, and 979 and 983 do not match either.
		assertEquals(981, mgr.getMaxInvConsolidatedCustomer(81, 3, true, false).getID());
		assertEquals(981, mgr.getMinInvConsolidatedCustomer(81, 3, false, true).getID());
		// The long form, with unit 81 and frequency 3, also gives 981.
		assertEquals(981, mgr.getMinMaxCustomer(false, false, true, 81, true, false, true, 3, true, false, false, null, false).getID());
		// Tuesday 2024-06-04: 982 is visited on Wednesdays, 979 has no communication method
		ArrayList<?> forms = mgr.getCustomersToPrintOrderForm(java.sql.Date.valueOf("2024-06-04").getTime(), 2, "D1", "D1", 1, 9, 900, 999, "M", "N", 0, 0);
		assertEquals(java.util.List.of(981L), forms.stream().map(c -> ((PersistentObject) c).getID()).collect(java.util.stream.Collectors.toList()));
		// The debtors of customers numbered 975 to 999 in unit 81 are 981 (debtor of 979, 981 and
		// 982) and 983 (its own debtor), each listed once.
		assertEquals(java.util.List.of(981L, 983L), mgr.getCollectionOfDebtorsByCustomerNumberRange(975, 999, 81).stream().map(Customer::getID)
				.collect(java.util.stream.Collectors.toList()));
		// 982's debtor is 981.
		assertEquals(981, mgr.getDebtorForCustomer(982).getID());
		// 981 has no inactive date. 983's inactive date lies in the past, so it is not active
		// today.
		assertTrue(mgr.isCustomerActiveForCurrentDate(981) && !mgr.isCustomerActiveForCurrentDate(983));
		obvatia.dal.customer.IPDCustomer pd = Main.getBean(obvatia.dal.customer.IPDCustomer.class);
		// Customers 981 and 982 both use currency 2, so 2 is expected whichever customer wearer
		// employment 981 leads to.
		assertEquals(2, pd.getCustomerCurrencyByWearerEmployment(981));
		sql("update CUSTOMER set CRMNUMBER = 'C9' where CUSTOMER_ID = 981");
		// CRM number C9 is found for another customer: asking from 982 returns 981, while asking
		// from 981 itself returns null.
		assertTrue(mgr.getCustomerForCrmNumber(982, "C9").getID() == 981 && mgr.getCustomerForCrmNumber(981, "C9") == null);
		// In the range 979 to 990, number 979 is taken, so 980 is the first free number.
		assertEquals(980, mgr.getFirstFreeCustomerNumber(979, 990));
		// addCustomer takes it after a taken number only with the CRM module
		assertEquals(count("select max(CUSTOMERNUMBER) + 1 from CUSTOMER"), pd.getFirstFreeCustomerNumberCRM());
		// the soil-ticket settlement's look-ups
		assertEquals(981, pd.getLastDistibutionOfLastDepartment(982));
		// 981 has a single type-1 delivery day, day 2.
		assertEquals(java.util.List.of(2), pd.getVisitDaysOfCustomer(981, 0, 1));
		// department 981 of 982 has its Wednesday already: it gets the customer's garment Friday
		Department dep = new Department(981);
		dep.setCustomer(new Customer(982));
		dep.setAllDeliveryDays(new ArrayList<>(java.util.List.of(new Day(3))));
		mgr.updateDepartments(new ArrayList<>(java.util.List.of(dep)));
		// The department's one delivery-day row afterwards holds day 5, not the day 3 that was
		// passed.
		assertEquals(5, count("select DAY_ID from DELIVERYDAY where DEPARTMENT_ID = 981"));
		assertEquals(5, pd.loadDeliveryDays(982, 2).get(0).getDayNumber());
		// 983 is inactive from 2024-01-01
		long june = java.sql.Date.valueOf("2024-06-01").getTime();
		// On 2024-06-01 debtor 983 has no active customer. Without the date check, 983 still
		// counts as a customer of itself.
		assertTrue(mgr.existsCustomersForDebtor(981, true, june) && !mgr.existsCustomersForDebtor(983, true, june) && mgr.existsCustomersForDebtor(983, false));
		sql("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID) values (981, 981, 98)");
		sql("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID) values (982, 982, 98)");
		// Web user 98 is linked to 981 and 982. Moving from 981 offers only the other customer,
		// 982.
		assertEquals(java.util.List.of(982L), mgr.loadCustomersForMoveWearerEmployment(981, 98).stream().map(c -> c.getID())
				.collect(java.util.stream.Collectors.toList()));
		// Both customers use communication method 8, and neither is expected to count as an order
		// customer.
		assertFalse(mgr.isCustomerCommMethodOrder(new ArrayList<>(java.util.List.of(981L, 982L))));
		sql("insert into CUSTOMEREDIINFO (CUSTOMEREDIINFO_ID, CUSTOMER_ID) values (98, 981)");
		// The four flags true, false, true, false are stored as Y, N, Y, N in that column order.
		mgr.updateCustomerEdiValues(98, true, false, true, false);
		assertEquals(1, count("select count(*) from CUSTOMEREDIINFO where INCLUDECUSTOMERNO = 'Y' and INCLUDESUBCUSTOMERNO = 'N'"
				+ " and INCLUDESUBSUBCUSTOMERNO = 'Y' and INCLUDECOSTCENTERNO = 'N' and CUSTOMEREDIINFO_ID = 98"));
		sql("insert into LOCKER (LOCKER_ID, CUSTOMER_ID) values (98, 982)");
		// Only 982 has a locker.
		assertTrue(mgr.areLockersLinkedToSubCustomer(982) && !mgr.areLockersLinkedToSubCustomer(981));
		mgr.updateCustomerRelated(981, 2);
		assertEquals(2, count("select CUSTOMERRELATED from CUSTOMER where CUSTOMER_ID = 981"));
		sql("update CUSTOMER set CUSTOMERRELATED = 3, SCANSONDELIVERYNOTE = 1 where CUSTOMER_ID = 982");
		// 982's related value was set to 3 directly in the table, so the read is checked apart
		// from updateCustomerRelated.
		assertEquals(3, mgr.getCustomerRelatedValue(982));
		assertEquals(1, pd.getScansOnDeliveryNoteForCustomer(982));
		// automatic sales on a garment line of 982 only, a linen line of 981
		sql("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (981, 'LINEN98', 1)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (982, 'SHIRT98', 2)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, AUTOMATICSALES) values (9811, 981, 981, 'Y')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, AUTOMATICSALES) values (9821, 982, 982, 'Y')");
		assertTrue(mgr.existsPLPCForCustWithAutomaticSalesON(982) && !mgr.existsPLPCForCustWithAutomaticSalesON(981));
		sql("update CUSTOMER set COMMONCUSTOMER_ID = 981 where CUSTOMER_ID = 979");
		// 979 names 981 as its common customer, so 981 is related and 979 is not.
		assertTrue(mgr.isRelatedCommonCustomer(981) && !mgr.isRelatedCommonCustomer(979));
		// The count is taken before and after, since rows from other tests may already use the
		// dispenser.
		long dispensing = mgr.getNoCustomersUsingGarmentDispenser();
		sql("update CUSTOMER set USESGARMENTDISPENSER = 'Y' where CUSTOMER_ID = 981");
		assertEquals(dispensing + 1, mgr.getNoCustomersUsingGarmentDispenser());
		sql("update CUSTOMER set MARKETSEGMENT_ID = 6 where CUSTOMER_ID in (979, 982)");
		// 979 and 982 are both in segment 6, unit 81; the wizard returns 982 but not 979.
		assertEquals(java.util.List.of(982L), mgr.getCustomersForProductConversionWizard(81, 6, 0, 0, "y", 0, null).stream().map(Customer::getID)
				.collect(java.util.stream.Collectors.toList()));
		// the search field: 979 becomes its own debtor, 982 has garment insurance 2
		sql("update CUSTOMER set DEBTOR_ID = 979, GARMENTINSURANCE = 1 where CUSTOMER_ID = 979");
		sql("update CUSTOMER set GARMENTINSURANCE = 2 where CUSTOMER_ID = 982");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("marketSegment", 6L);
		// With the second argument true, only 979 is returned, now that it is its own debtor.
		assertEquals(java.util.List.of(979L), ((ArrayList<?>) mgr.getAllCustomersForSearchField(sc, true, false, "")).stream()
				.map(c -> ((PersistentObject) c).getID()).collect(java.util.stream.Collectors.toList()));
		sc = new SelectionCriteria();
		sc.addEqualCondition("marketSegment", 6L);
		// The last argument, a list holding 2, selects the garment insurance value, so only 982 is
		// returned.
		assertEquals(java.util.List.of(982L), ((ArrayList<?>) mgr.getAllCustomersForSearchField(sc, false, false, "", new ArrayList<>(java.util.List.of(2))))
				.stream().map(c -> ((PersistentObject) c).getID()).collect(java.util.stream.Collectors.toList()));
		obvatia.bl.applicationaccess.SysUserProfile profile = mgr.getSession().getSysUserProfile();
		obvatia.bl.applicationaccess.UserGroup group = profile.getUserGroup();
		// The session's group is swapped to 98 and restored in finally, so the tests that follow
		// see the original group.
		profile.setUserGroup(new obvatia.bl.applicationaccess.UserGroup(98));
		try {
			// 981 lies in unit 81, one of group 98's units. 971 does not match.
			assertTrue(mgr.existsCustomersForBUPerUserGroup(981) && !mgr.existsCustomersForBUPerUserGroup(971));
		} finally {
			profile.setUserGroup(group);
		}
	}

	/**
	 * Delegate look-ups of the delivery notes and wash invoice lines: the oldest cut-off date counts only the packing note
	 * lines' product lines; the free of charge lines come with the frequency of their distribution point line; the
	 * exchange carts' internal business unit of a weighing category is read for the processing unit, customer and category;
	 * the BM6 fixed rent quantity is that of the product line's standard delivery lines; the customer activity look-ups read
	 * their arguments in the order the managers and invoice lines pass them.
	 */
	@Test
	void customerDelegateLookUpsOfDeliveryNotesAndInvoiceLines() throws Exception {
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, CUTOFFDATE) values (9901, 990, 99011, DATE '2026-03-01')");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, CUTOFFDATE) values (9902, 990, 99012, DATE '2026-05-01')");
		obvatia.bl.delivery.PackingNoteLine line = new obvatia.bl.delivery.PackingNoteLine();
		line.setProductListPerCustomer(new obvatia.bl.customer.ProductListPerCustomer(99012));
		assertEquals(java.sql.Date.valueOf("2026-05-01"), Main.getBean(obvatia.dal.customer.IPDCustomerActivities.class)
				.getMinCutOffDateForPackingNote(new ArrayList<>(java.util.List.of(line)), 990));
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (99021, 990, 9903, 9904, 9905, DATE '2026-01-01')");
		sql("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
				+ " FREEQTYFREQUENCYCUSTACT) values (99022, 9906, 9903, 9904, 9905, 10)");
		// The standard delivery line links both lines, is active from 2026-01-01, and has 2 free
		// of charge and fixed rent quantity 3.
		sql("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, QTYFREEOFCHARGE,"
				+ " FIXEDRENTQUANTITY) values (99023, 99021, 99022, DATE '2026-01-01', 2, 3)");
		// The query date 2026-02-01 lies after the line's active date.
		ArrayList<?> free = Main.getBean(obvatia.dal.customer.IPDStandardDeliveryLine.class).getSDLinesWithFreeOfCharge(9903, 9904, 9905, 9907, 9906,
				java.sql.Date.valueOf("2026-02-01"), 1);
		// The line carries its distribution-point line's frequency, 10.
		assertEquals(10, ((obvatia.bl.customer.StandardDeliveryLine) free.get(0)).getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities());
		// The fixed rent quantity, 3, is read from the standard delivery line.
		assertEquals(3, Main.getBean(obvatia.dal.customer.IPDProductListPerCustomer.class).getFixedRentQuantity(java.sql.Date.valueOf("2026-02-01"), 990, 9903,
				9904, 9905, true));
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID)"
				+ " values (9903, 990, 9908, 9912, 9913)");
		// The arguments are processing unit 9912, customer 990 and category 9908. The internal
		// unit 9913 is returned.
		assertEquals(9913, Main.getBean(CustomerMgr.class).getInternalBUForWeighingCategory(9912, 990, 9908));
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PRODUCT_ID, PLANTDEPARTMENT_ID, INVOICEBUSINESSUNIT_ID,"
				+ " INCLUDENOTACTIVITYRELCHARGES) values (9904, 990, 9909, 9903, 9910, 9914, 'Y')");
		// Business unit 9912 belongs to plant 9911, which the last assertion uses.
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (9912, 'B9912', 9911)");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		obvatia.dal.customer.IPDCustomerActivities pd = Main.getBean(obvatia.dal.customer.IPDCustomerActivities.class);
		// So far 9909 is the only activity id set on 990's activity rows.
		assertEquals(java.util.List.of(9909L), mgr.getAllActiveActivitiesPerCustomer(990, 1).stream().map(PersistentObject::getID)
				.collect(java.util.stream.Collectors.toList()));
		assertEquals(9903, mgr.getCustomerActivityForWeighingCategory(990, 9908).getID());
		// 9912 is the only processing unit set on 990's activities at this point.
		assertEquals(java.util.List.of(9912L), mgr.getCustomerActivitiesBUsForResidential(990).stream().map(PersistentObject::getID)
				.collect(java.util.stream.Collectors.toList()));
		// Internal unit 9913 matches processing unit 9912; 9914 is only an invoice unit, so it
		// does not match.
		assertTrue(mgr.hasCustomerActivitiesProcessedAndInternal(990, 9912, 9913) && !mgr.hasCustomerActivitiesProcessedAndInternal(990, 9912, 9914));
		// 990's activity is invoiced by 9914, so unit 9915 counts as a different unit and 9914
		// does not.
		assertTrue(mgr.isInvoicedByDifferentBU(990, 9915) && !mgr.isInvoicedByDifferentBU(990, 9914));
		// Activity 9904 is the one with INCLUDENOTACTIVITYRELCHARGES set to 'Y'.
		assertEquals(9904, pd.getCustomerActivityIncludeNotRelated(990).getID());
		sql("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (9916, 'G9916', 9917)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (9918, 'P9918', 9916)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID,"
				+ " INVOICEBUSINESSUNIT_ID) values (9905, 990, 9917, 9919, 9920, 9921)");
		// Product 9918 is in group 9916 of activity 9917. 990's activity 9917 is processed by
		// 9919, so 9919 is the product's processing unit.
		assertEquals(9919, mgr.getProcessBUForProduct(990, 9918));
		// Internal unit 9920 comes first and invoice unit 9921 second.
		assertEquals(java.util.List.of(9920L, 9921L), pd.getInternalAndInvBUForProduct(990, 9918, 9919).stream().map(PersistentObject::getID)
				.collect(java.util.stream.Collectors.toList()));
		// Product 9903 of customer 990 gives plant department 9910, from activity 9904.
		assertEquals(9910, pd.getCustProductPlantDepartForInternal(9903, 990).getID());
		// Internal unit 9913 of plant 9911 leads back to processing unit 9912.
		assertEquals(java.util.List.of(9912L), Main.getBean(obvatia.bl.plant.IPlantMgr.class).getProcessingBUForInternalCalcAndPlant(9913, 9911).stream()
				.map(PersistentObject::getID).collect(java.util.stream.Collectors.toList()));
	}

	/**
	 * The distribution point look-ups as the delivery notes (all delivery points: -1) and the underuse and sales
	 * invoice lines (no department or cost center: -1) call them.
	 */
	@Test
	void distributionPointLookUpsOfDeliveryNotesAndInvoiceLines() throws Exception {
		// Departments 961 and 962 both belong to customer 961.
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (961, 961)");
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (962, 961)");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE, DISTRIBUTIONPOINTNUMBER)"
				+ " values (9611, 961, 961, 961, 'Y', 1)");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE, DISTRIBUTIONPOINTNUMBER)"
				+ " values (9612, 962, 962, 962, 'Y', 2)");
		// Point 9613 in department 962 is inactive.
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID, COSTCENTER_ID, ACTIVE, DISTRIBUTIONPOINTNUMBER)"
				+ " values (9613, 962, 962, 962, 'N', 3)");
		obvatia.dal.customer.IPDDistributionPoint pd = Main.getBean(obvatia.dal.customer.IPDDistributionPoint.class);
		// Both active points 9611 and 9612 are returned; the inactive 9613 is not.
		assertEquals(java.util.List.of(9611L, 9612L), pd.getDistributionPointForCustomerDelivPoint(961, -1L, true, false).stream()
				.map(DistributionPoint::getID).collect(java.util.stream.Collectors.toList()));
		// Delivery point 962 narrows the result to 9612.
		assertEquals(java.util.List.of(9612L), pd.getDistributionPointForCustomerDelivPoint(961, 962, true, false).stream()
				.map(DistributionPoint::getID).collect(java.util.stream.Collectors.toList()));
		assertEquals(java.util.List.of(9611L, 9612L), ((ArrayList<?>) pd.getAllActiveDistrbutionPointsForSelection(961, -1, -1, -1, -1, -1, -1, -1, -1))
				.stream().map(d -> ((PersistentObject) d).getID()).collect(java.util.stream.Collectors.toList()));
		// the departments with their delivery days as loaded go back to updateDepartments: the day 961 has stays off
		sql("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (961, 2, 1)");
		sql("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (961, 4, 1)");
		sql("insert into DELIVERYDAY (DELIVERYDAY_ID, DEPARTMENT_ID, DAY_ID) values (961, 961, 2)");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		ArrayList<Department> deps = new ArrayList<>();
		for (Object d : mgr.getInfoCollectionConsiderAllocationMethod(961, false, 0, false, false, true)) {
			// Only department 961 is passed on, carrying its days as they were loaded.
			if (((Department) d).getID() == 961) {
				deps.add((Department) d);
			}
		}
		mgr.updateDepartments(deps);
		// The department's single row afterwards is day 4.
		assertEquals(4, count("select DAY_ID from DELIVERYDAY where DEPARTMENT_ID = 961"));
		// the web portal's check of a web user's customer: customer id first, as CustomerMgr passes it
		sql("insert into WEBUSER (WEBUSER_ID, ACTIVE) values (96, 'Y')");
		sql("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID) values (961, 961, 96)");
		// The order of the arguments matters: (961, 96) finds web user 96, while the swapped call
		// returns null.
		assertEquals(96, mgr.getWebUserCustomerLinked(961, 96).getID());
		assertNull(mgr.getWebUserCustomerLinked(96, 961));
	}

	/** Container stickers in advance for one route stop of a customer with two stops: only the delivery point that stop serves. */
	@Test
	void containerStickersOfOneRouteStop() throws Exception {
		sql("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CODE, CUSTOMER_ID, ACTIVE) values (9641, 'DP1', 964, 'Y')");
		sql("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CODE, CUSTOMER_ID, ACTIVE) values (9642, 'DP2', 964, 'Y')");
		// Each delivery point has its own distribution point and its own route stop.
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID) values (9641, 964, 9641)");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID) values (9642, 964, 9642)");
		sql("insert into ROUTESTOP (ROUTESTOP_ID, CUSTOMER_ID, DELIVERYPOINT_ID) values (9641, 964, 9641)");
		sql("insert into ROUTESTOP (ROUTESTOP_ID, CUSTOMER_ID, DELIVERYPOINT_ID) values (9642, 964, 9642)");
		// Route stop 9642 is passed, so only delivery point 9642 comes back.
		ArrayList<?> points = Main.getBean(CustomerMgr.class).getDeliveryPointsForContainerStickerInAdvance(964, -1, 9642, -1, -1, false);
		assertEquals(java.util.List.of(9642L), points.stream().map(d -> ((PersistentObject) d).getID()).collect(java.util.stream.Collectors.toList()));
	}
}
