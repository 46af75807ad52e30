/*
 * Seeds one customer and one web user once, then runs three tests through CustomerMgr: monthly
 * budgets and user details, usage targets from delivered quantities, and overlap checks on budget
 * definitions. All share one database and a nested dummy session for plant 1 that stop ends. Rows
 * added by one test stay for any test that runs after it. Direct reads go through value, which
 * opens its own connection.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/**
 * A customer's web user keeps monthly budgets (a changed month is stored again, not added) and
 * his details are stored through the customer manager.
 */
class WebPortalBudgetTest {

	private static final String URL = TestServer.dbUrl(WebPortalBudgetTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(WebPortalBudgetTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (801, 801, 'Hotel')");
			s.executeUpdate("insert into WEBUSER (WEBUSER_ID, LOGINNAME, NAME, ACTIVE) values (31, 'anna', 'Anna', 'Y')");
		}
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static String value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns "none" when the query finds no row, so an assertion shows that value instead
			// of failing on an empty result.
			return rs.next() ? rs.getString(1) : "none";
		}
	}

	/**
	 * Builds a monthly budget line for customer 801 in 2025. The month number is the period
	 * number.
	 */
	private static BudgetPerYearCustomer month(int month, double budget) {
		BudgetPerYearCustomer line = new BudgetPerYearCustomer();
		line.setCustomer(new Customer(801));
		line.setYear(2025);
		line.setPeriodType(BudgetPerYearCustomer.PERIODTYPE_MONTH);
		line.setPeriodNumber(month);
		line.setBudget(budget);
		return line;
	}

	@Test
	void webUserKeepsMonthlyBudgetsAndDetails() throws Exception {
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// Stores months 1 and 2 for web user 31, then month 2 again with 900.
		mgr.updateBudgets(new ArrayList<>(List.of(month(1, 1000), month(2, 1200))), 31);
		mgr.updateBudgets(new ArrayList<>(List.of(month(2, 900))), 31);

		List<BudgetPerYearCustomer> budgets = mgr.getAllMonthlyBudgetsPerYearCustomer(2025, 801, 31, false);
		// Two rows, not three: the second call replaced month 2 instead of adding to it, and index
		// 1 is expected to be month 2.
		assertEquals(2, budgets.size());
		assertEquals(900, budgets.get(1).getBudget());

		WEBUser user = new WEBUser(31);
		user.setLoginName("anna");
		user.setName("Anna Berg");
		user.setEmail("anna@hotel.example");
		user.setActive(true);
		// Only the stored NAME is checked afterwards.
		mgr.updateWEbUserDetails(user);
		assertEquals("Anna Berg", value("select NAME from WEBUSER where WEBUSER_ID = 31"));
	}

	/** Usage targets follow the actual monthly usage of the period, raised by the percentage. */
	@Test
	void usageTargetsFollowActualUsage() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Delivers 120 of product 9 in size 3, finishing method 2, in a single month of 2024.
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DELIVERYDATE) values (61, 801, 4, DATE '2024-03-05')");
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT)"
					+ " values (62, 61, 9, 3, 2, 120)");
		}
		// Over months 1 to 12 of 2024 the 120 delivered give 10 per month, and raising that by 10
		// percent gives the expected target of 11 for budget unit 5.
		Main.getBean(CustomerMgr.class).generateUsageTargets(801, 5, java.sql.Date.valueOf("2025-01-01").getTime(), 10, 1, 2024, 2024, 1, 12);
		assertEquals("11", value("select TARGETQUANTITY from TARGETUSAGEPERBUDGETUNIT where CUSTOMER_ID = 801 and PRODUCT_ID = 9 and CUSTOMERBUDGETUNIT_ID = 5"));
	}

	/** A new budget definition without an end date overlaps the customer's one that runs past its start. */
	@Test
	void openEndedBudgetDefinitionOverlapsAnother() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Definition 71 covers all of 2025 and uses invoice line type 7.
			s.executeUpdate("insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, STARTDATE, ENDDATE) values (71, 801, DATE '2025-01-01', DATE '2025-12-31')");
			s.executeUpdate("insert into CUSTOMERBUDGETDEFINVLINETYPE (CUSTOMERBUDGETDEFINITION_ID, INVOICELINETYPE_ID) values (71, 7)");
		}
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		long june = java.sql.Date.valueOf("2025-06-01").getTime();
		// A date inside definition 71's span, with 0 as last argument, is reported as having a
		// definition.
		assertTrue(mgr.existsCustomerBudgetDefForCust(801, june, 0));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Definition 72 has no end date, starts inside 71's span and shares line type 7.
			s.executeUpdate("insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, STARTDATE) values (72, 801, DATE '2025-06-01')");
			s.executeUpdate("insert into CUSTOMERBUDGETDEFINVLINETYPE (CUSTOMERBUDGETDEFINITION_ID, INVOICELINETYPE_ID) values (72, 7)");
		}
		// Checked at 72's own start date, which falls before 71's end, so an overlap is expected.
		assertTrue(mgr.overlapCustomerBudgetInvLineType(72, june, 0));
	}
}
