package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/**
 * Job 40: a new customer gets its default delivery point, cost center, department, distribution
 * point and standard delivery and the price lists of its market segment; then its data, departments,
 * distribution points and delivery schemes change through the customer manager.
 */
class CustomerMasterDataTest {

	private static final String URL = TestServer.dbUrl(CustomerMasterDataTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CustomerMasterDataTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		sql("insert into PRICELISTPERMARKETSEGMENT (PRICELISTPERMARKETSEGMENT_ID, MARKETSEGMENT_ID, CURRENCY_ID, PRICETYPE, GENERALPRICELIST_ID, PRIORITY)"
				+ " values (1, 4, 2, 2, 5, 1)");
		sql("insert into PRICELISTPERMARKETSEGMENT (PRICELISTPERMARKETSEGMENT_ID, MARKETSEGMENT_ID, CURRENCY_ID, PRICETYPE, GENERALPRICELIST_ID, PRIORITY)"
				+ " values (2, 4, 3, 2, 6, 1)");
		sql("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DEFAULTVALUE) values (3, 'CART', 'Y')");
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static void sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static long count(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void newCustomerGetsItsDefaultChildrenAndChanges() throws Exception {
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		Customer customer = new Customer();
		customer.setNumber(901);
		customer.setName("Hotel Nord");
		customer.setMarketSegment(new MarketSegment(4));
		customer.setCurrency(new Currency(2));
		customer.setDefaultBU(new BusinessUnit(1));
		customer.setDateActive(java.sql.Date.valueOf("2024-01-01"));
		customer.setLinenDeliveryDays(new ArrayList<>());
		long id = mgr.addCustomer(null, customer, null, null, null, null, null, null, null, null, 0, null, false);

		assertTrue(id > 0);
		assertEquals(1, count("select count(*) from CUSTOMER where CUSTOMER_ID = " + id + " and NAME = 'Hotel Nord' and CUSTOMERNUMBER = 901"));
		assertEquals(1, count("select count(*) from DELIVERYPOINT where CUSTOMER_ID = " + id));
		assertEquals(1, count("select count(*) from COSTCENTER where CUSTOMER_ID = " + id));
		long depID = count("select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = " + id);
		assertEquals(1, count("select count(*) from DISTRIBUTIONPOINT where DEPARTMENT_ID = " + depID));
		assertEquals(1, count("select count(*) from STANDARDDELIVERY S join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
				+ " where D.DEPARTMENT_ID = " + depID));
		// only the price list in the customer's currency
		assertEquals(5, count("select GENERALPRICELIST_ID from PRICELISTPERCUSTOMER where CUSTOMER_ID = " + id));
		assertEquals(1, count("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = " + id));

		customer.setName("Hotel Nord-Ost");
		mgr.updateCustomer(customer, false, false, false, false, null, false);
		assertEquals(1, count("select count(*) from CUSTOMER where CUSTOMER_ID = " + id + " and NAME = 'Hotel Nord-Ost'"));

		// a new department gets a distribution point at the customer's delivery point, with a standard delivery
		Department dep = new Department();
		dep.setCustomer(new Customer(id));
		dep.setNumber(2);
		dep.setDescription("Kitchen");
		long dep2 = mgr.addDepartment(dep);
		assertEquals(1, count("select count(*) from DISTRIBUTIONPOINT where DELIVERYPOINT_ID is not null and DEPARTMENT_ID = " + dep2));
		assertEquals(1, count("select count(*) from STANDARDDELIVERY S join DISTRIBUTIONPOINT D on D.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
				+ " where S.TRANSPORTARTICLE_ID = 3 and D.DEPARTMENT_ID = " + dep2));

		DistributionPoint dp = new DistributionPoint();
		dp.setDepartment(new Department(dep2));
		dp.setDistributionPointNumber(2);
		dp.setDescription("Bar");
		long dpID = mgr.addDistributionPoint(dp);
		assertEquals(2, count("select count(*) from DISTRIBUTIONPOINT where DEPARTMENT_ID = " + dep2));
		assertEquals(1, count("select count(*) from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = " + dpID));

		// delivery scheme 1: Tuesdays and Thursdays
		ArrayList<CustomerDeliveryScheme> schemes = new ArrayList<>();
		ArrayList<DeliveryDay> days = new ArrayList<>();
		for (long day : new long[] {2, 4}) {
			CustomerDeliveryScheme cds = new CustomerDeliveryScheme(1);
			cds.setDay(new Day(day));
			cds.setActive(true);
			schemes.add(cds);
			days.add(new DeliveryDay(day));
		}
		mgr.storeCustomerDeliverySchemes(id, 1, schemes, days, java.sql.Date.valueOf("2024-01-01").getTime());
		assertEquals(2, count("select count(*) from CUSTOMERDELIVERYSCHEME where DELIVERYSCHEME_ID = 1 and CUSTOMER_ID = " + id));
		assertEquals(2, count("select count(*) from CUSTOMERDELIVERYDAY where CUSTOMER_ID = " + id));
	}

	/** A customer with garments of its own gets the COG price list named by the system setting COGPRICETABLECODE. */
	@Test
	void customerOwnedGarmentsGetTheCogPriceList() throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
		sql("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (9, 'COG')");
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, SETTINGVALUE) values (9901, 1, 'COGPRICETABLECODE', 'COG')");
		AppServer.getInstance().buildSystemSettingsList();
		Customer customer = new Customer();
		customer.setNumber(902);
		customer.setName("Garage Sud");
		customer.setMarketSegment(new MarketSegment(4));
		customer.setCurrency(new Currency(3));
		customer.setDefaultBU(new BusinessUnit(1));
		customer.setDateActive(java.sql.Date.valueOf("2024-01-01"));
		customer.setLinenDeliveryDays(new ArrayList<>());
		customer.setCustomerRelated(1);
		long id = Main.getBean(CustomerMgr.class).addCustomer(null, customer, null, null, null, null, null, null, null, null, 0, null, false);
		assertEquals(1, count("select count(*) from PRICELISTPERCUSTOMER where GENERALPRICELIST_ID = 9 and PRICETYPE = 2 and CUSTOMER_ID = " + id));
	}

	/** The cut-off date stays while an activity invoiced by the business unit has its final invoice. */
	@Test
	void finalInvoiceOfTheBusinessUnitBlocksCutOffDateChange() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (950, 950, 'Closed')");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, FINALINVOICECREATED) values (95, 950, 7, 'Y')");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		assertEquals(false, mgr.canChangeCutOffDate(950, 7));
		assertEquals(true, mgr.canChangeCutOffDate(950, 8));
	}
}
