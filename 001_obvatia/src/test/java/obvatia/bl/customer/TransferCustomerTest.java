/*
 * Runs three scenarios against CustomerMgr on one database started once, under a nested dummy
 * session for plant 1 that stop ends: moving a customer's default business unit, recording a lost
 * customer, and inactivating a number range. The lost customer test goes through three manager
 * steps in order. Residual values are calculated and the invoice is created by calls that reuse
 * the same SelectionCriteria with action and selectedAnswer switched, and finalization takes the
 * criteria returned by the invoice step. Rows needed by each step are seeded just before it. Rows
 * and session changes made by one test stay in place for any test that runs after it.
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
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.util.SelectionCriteria;

/**
 * A customer moves to another default business unit through the customer manager; a test
 * run only reports. Customers of a number range are set inactive as far as they meet the selection.
 */
class TransferCustomerTest {

	private static final String URL = TestServer.dbUrl(TransferCustomerTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(TransferCustomerTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Reads the customer's DEFAULTBUSINESSUNIT_ID with getLong, which gives 0 for SQL null.
	 */
	private static long defaultBU(long customerID) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = " + customerID)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void customerMovesOnlyInFinalRun() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// The customer starts in business unit 1, the same id as from.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (701, 701, 'Moved', 1)");
		}
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		BusinessUnit from = new BusinessUnit(1, "BU1");
		BusinessUnit to = new BusinessUnit(2, "BU2");

		// Last argument true: the call returns true but the default business unit stays 1. Only
		// the call with false moves it to 2.
		assertTrue(mgr.transferCustomer(null, new Customer(701), from, to, null, false, true));
		assertEquals(1, defaultBU(701));

		assertTrue(mgr.transferCustomer(null, new Customer(701), from, to, null, false, false));
		assertEquals(2, defaultBU(701));
	}

	/**
	 * Recording a lost customer stores the residual value of its garments in circulation (the percentage of the
	 * plant's residual value scheme and the replacement price, the customer's own where it has one) and the lost date.
	 */
	@Test
	void lostCustomerGetsTheResidualValuesOfItsGarments() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Shirt 72 is priced 80 through the customer's general price list, and trousers 74 in
			// size 74 at the customer's own price 40. The plant's RESVALUEAFTER setting names
			// scheme RV, whose one definition covers range 0 to 100 with a fixed 25 percent.
			for (String sql : new String[] {
					"insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (7201, 1, 'RESVALUEAFTER', 'RV')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (7202, 1, 'LOSTREVENUEPERCAFTER', '80')",
					"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONBASIS, REPLACEMENTPRICETYPE) values (72, 'RV', 2, 1)",
					"insert into RESVALSCHEMEDEFINITION (RESVALSCHEMEDEFINITION_ID, RESIDUALVALUESCHEME_ID, DEFINITIONTYPE, RANGESTART, RANGEEND, FIXEDPERCENTAGE)"
							+ " values (72, 72, 1, 0, 100, 25)",
					"insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (72, 'EUR', 2, 2)",
					"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (721, 721, 'Lost', 72)",
					"insert into PRODUCT (PRODUCT_ID, CODE) values (72, 'SHIRT')",
					"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (72, 'GPL')",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, GENERALPRICELIST_ID, DATEACTIVE, PRIORITY)"
							+ " values (72, 721, 3, 72, date '2020-01-01', 1)",
					"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (72, 72, 72, 80, date '2020-01-01')",
					"insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMER_ID, PRODUCT_ID, STAY_ID, POOLITEM, PRIMARYID, WASHESTOTAL, UNIQUEITEMFIXEDINFO_ID)"
							+ " values (72, 721, 72, 1, 2, 'A72', 30, 73)",
					"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE) values (72, 721, date '2024-01-01')",
					"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID) values (72, 72)",
					"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, FIRSTISSUEDATE, DAYSINCIRCPREVISSUE) values (73, 72, date '2024-01-01', 0)",
					// trousers in size M at the customer's own replacement price, kept per customer, product and size
					"insert into PRODUCT (PRODUCT_ID, CODE) values (74, 'TROUSERS')",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (74, 'M')",
					"insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE)"
							+ " values (74, 721, 74, 74, 40, date '2020-01-01')",
					"insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STAY_ID, POOLITEM, PRIMARYID, WASHESTOTAL, UNIQUEITEMFIXEDINFO_ID)"
							+ " values (74, 721, 74, 74, 1, 2, 'A74', 30, 75)",
					"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID) values (74, 74)",
					"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, FIRSTISSUEDATE, DAYSINCIRCPREVISSUE) values (75, 74, date '2024-01-01', 0)" }) {
				s.executeUpdate(sql);
			}
		}
		// Rebuilt after the SYSTEMSETTING inserts so that the manager reads the two settings just
		// added.
		AppServer.getInstance().buildSystemSettingsList();
		// The contract active for customer 721 on the lost date goes into the criteria as
		// contractspercust.
		ContractsPerCustomer contract = Main.getBean(obvatia.dal.contract.IPDContractsPerCustomer.class).getActiveContract(721, Date.valueOf("2026-06-30"));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer", new Customer(721));
		sc.addEqualCondition("action", 1);
		sc.addEqualCondition("contractEndDate", Date.valueOf("2026-12-31"));
		sc.addEqualCondition("lostDate", Date.valueOf("2026-06-30"));
		sc.addEqualCondition("weeksLeft", 0);
		sc.addEqualCondition("contractspercust", contract);
		sc.addEqualCondition("selectedAnswer", 1);

		// First step with action 1 and selectedAnswer 1; its returned criteria are not used.
		Main.getBean(CustomerMgr.class).recordLostCustomer_calcResValAndCreateInvoice(null, sc);

		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select R.RESIDUALVALUEPERCENTAGE, R.PRICE, C.LOSTDATE from RESIDUALVALUELOSTCUSTOMER R"
						+ " join CUSTOMER C on C.CUSTOMER_ID = R.CUSTOMER_ID where R.UNIQUEITEM_ID = 72")) {
			assertTrue(rs.next());
			// 25 comes from the scheme's fixed percentage and 80 from the general replacement
			// price, as the shirt has no customer price.
			assertEquals(25, rs.getDouble(1));
			assertEquals(80, rs.getDouble(2));
			assertEquals(Date.valueOf("2026-06-30"), rs.getDate(3));
		}
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select PRICE from RESIDUALVALUELOSTCUSTOMER where UNIQUEITEM_ID = 74")) {
			assertTrue(rs.next());
			// The trousers take the customer's own replacement price of 40, kept for product 74 in
			// size 74.
			assertEquals(40, rs.getDouble(1));
		}

		// with the plant's lost revenue line types 24 and 25, the invoice of the residual values (the earlier lost date kept)
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Inserts invoice line types 24 and 25 and links both to plant 1.
			for (int type = 24; type <= 25; type++) {
				s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE) values (" + type + ", 'Lost', " + type + ")");
				s.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (" + type + ", 1, " + type + ")");
			}
		}
		// The plant's country gets currency 72, the same currency as the customer's.
		obvatia.bl.customer.Country country = new obvatia.bl.customer.Country(1);
		country.setDefaultCurrency(new obvatia.bl.customer.Currency(72));
		AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().setCountry(country);
		// made in the business unit of the user's session, whose invoice numbers it takes when finalized
		BusinessUnit sessionBU = new BusinessUnit(1, "BU1");
		sessionBU.setPlant(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant());
		AppServer.getCurrentSession().setBusinessUnit(sessionBU);
		// The conditions are removed before being added again, so action and selectedAnswer become
		// 2 while lost date, contract and the other criteria stay.
		sc.getAndRemoveCondition("action");
		sc.addEqualCondition("action", 2);
		sc.getAndRemoveCondition("selectedAnswer");
		sc.addEqualCondition("selectedAnswer", 2);
		SelectionCriteria made = Main.getBean(CustomerMgr.class).recordLostCustomer_calcResValAndCreateInvoice(null, sc);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select IL.AMOUNT from INVOICELINE IL join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID"
						+ " where IH.CUSTOMER_ID = 721 and IL.INVOICELINETYPE_ID = 24")) {
			assertTrue(rs.next());
			// 30 equals 25 percent of 80 plus 25 percent of 40, the residual values stored for the
			// two garments.
			assertEquals(30, rs.getDouble(1));
		}

		// finalized, the invoice's garments (worn in size M by Ann, their fixed info kept apart from them) are ragged
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Sequence SEQ_INVOICE_BU1 starts at 5001. Each garment gets a wearer inventory row
			// with CIRCINVENTORY 1, and UNIQUEITEM_ID + 6 links item 72 to row 78 and item 74 to
			// row 80.
			for (String sql : new String[] {
					"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)",
					"create sequence SEQ_INVOICE_BU1 start with 5001",
					"insert into REASONCODE (REASONCODE_ID, CODE) values (77, 'LOST')",
					"insert into RAGREASON (RAGREASON_ID, CODE) values (78, 'LOST')",
					"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'UI')",
					"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (940, '40', 'UI')",
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (77, 721, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (77, 77, 1)",
					"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (76, 721, 1, 'Ann')",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (76, 76, 77)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVENTORY) values (78, 76, 72, 74, 1)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVENTORY) values (80, 76, 74, 74, 1)",
					"update UNIQUEITEM set SIZEDEFINITION_ID = 74 where UNIQUEITEM_ID = 72",
					"update UNIQUEITEMNONPOOL set WEAREREMPLOYMENT_ID = 76, WEARERINVENTORY_ID = UNIQUEITEM_ID + 6",
					"update UNIQUEITEMFIXEDINFO set ENDDATEFULLRENT = date '2999-12-31'" }) {
				s.executeUpdate(sql);
			}
		}
		// Finalization needs the reason code and rag reason on top of the criteria returned by the
		// invoice step.
		made.addEqualCondition("reasonCode", new obvatia.bl.garment.ReasonCode(77));
		made.addEqualCondition("ragReason", new obvatia.bl.scan.RagReason(78));
		// 5001 is the first value of SEQ_INVOICE_BU1, matching the code of the session's business
		// unit.
		assertEquals(5001, Main.getBean(CustomerMgr.class).recordLostCust_FinalizeInvAndRagGarments(null, made).getInvoiceNumber());
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select sum(CIRCINVENTORY) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = 76")) {
			rs.next();
			// Both inventory rows drop from 1 to 0 once their garments are ragged, so the sum is
			// 0.
			assertEquals(0, rs.getInt(1));
		}
	}

	/** Only the customers of the number range that meet the selection criteria become inactive. */
	@Test
	void inactivationKeepsToTheSelectionCriteria() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Both customers start active and differ only in chain, 1 and 2.
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CHAIN_ID) values (711, 711, 'Stays', 'Y', 1)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CHAIN_ID) values (712, 712, 'Goes', 'Y', 2)");
		}
		SelectionCriteria sc = new SelectionCriteria();
		// The chain is given as a long, 2L.
		sc.addEqualCondition("chain", 2L);

		// Both customers lie in the range 711 to 712, so the chain criterion alone decides which
		// ones change.
		Main.getBean(CustomerMgr.class).inactivateCustomers(null, 711, 712, sc, false);

		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select listagg(ACTIVE, ',') within group (order by CUSTOMER_ID) from CUSTOMER where CUSTOMER_ID in (711, 712)")) {
			rs.next();
			// listagg ordered by id gives 711 then 712: 711 in chain 1 stays Y, and 712 in chain 2
			// becomes N.
			assertEquals("Y,N", rs.getString(1));
		}
	}
}
