package obvatia.bl.billing;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import obvatia.TestServer;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

/**
 * Test data of the billing tests: plain SQL on the connection of the current transaction.
 */
final class BillingData {

	/**
	 * Static helpers only.
	 */
	private BillingData() {
	}

	/** Runs the statements. */
	static void sql(String... statements) throws SQLException {
		// Runs on the current transaction's connection, so a transaction must be begun and the
		// rows are committed or rolled back with it. The statements run in order; the first that
		// fails throws and the rest are not run.
		try (Statement s = Transaction.getConnection().createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

	/** The first column of the first row of the query, or null without a row. */
	static Object value(String query) throws SQLException {
		// Same connection as sql(), so the transaction's uncommitted rows are seen.
		try (Statement s = Transaction.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** The number of the query's first column. */
	static double number(String query) throws SQLException {
		Object o = value(query);
		// 0 both without a row and for a null value, such as a sum over no rows. A column that is
		// not numeric throws ClassCastException.
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	/** Runs the rest of the test under a session of plant 1 in country 1, language 1 (the caller ends it with {@link AppServer#endNestedSession()}). */
	static void session() {
		Plant plant = new Plant(1);
		plant.setCountry(new Country(1));
		Session session = AppServer.getInstance().createDummySession(plant);
		session.setCurrentLanguage(new Language(1));
		AppServer.startNestedSession(session);
	}

	/** Runs the statements committed and reads the settings into the server's cache. */
	static void settings(Class<?> testClass, String... statements) throws Exception {
		// A connection of its own, outside any test transaction. Under JDBC's default auto-commit
		// each statement is committed as it runs, so earlier ones stay when a later one fails, and
		// the rows stay for the rest of the class.
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(testClass), "sa", ""); Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
		// The cache is refreshed only after all statements are in, so the server's processes see
		// them.
		AppServer.getInstance().updateServerCacheAndProcess();
	}

	/** Invoice statuses 1 unsettled, 2 settled, 3 cancelled, committed and read into the server's cache. */
	static void statuses(Class<?> testClass) throws Exception {
		// Fixed IDs: call once per database, as each class does in @BeforeAll.
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(testClass), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (1, '1', 'Unsettled', 'IN')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (2, '2', 'Settled', 'IN')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (3, '3', 'Cancelled', 'IN')");
		}
		AppServer.getInstance().updateServerCacheAndProcess();
	}

	/** Currency 1, turnover group 1, invoice line type 1 (wash) and customer 100 (its own debtor) of business unit 1 with its visit address 100, department 110 and distribution point 120. */
	static void customer() throws SQLException {
		// Fixed IDs in the caller's transaction: call at most once per transaction, and only once
		// per database if it is committed.
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (1, 'LINEN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (1, 'Wash', 2, 1)",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (100, 'Quay 1', 'Bay')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, CURRENCY_ID)"
						+ " values (100, 100, 'Hotel Bay', 100, 1, 100, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (110, 'Y', 100, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (120, 'Y', 110, 1)");
	}

	/** The customer with an unsettled invoice 5001 (number 7001) of one line of 40.00 (type 1). */
	static void customerWithInvoice() throws SQLException {
		customer();
		// The line's 4 × 10 = 40 matches the header's 40 before VAT and to pay. Status 1 is
		// unsettled.
		sql("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT, CREDITED,"
						+ " CURRENCY_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE) values (5001, 7001, 100, 100, date '2026-03-02', 1, 40, 40, 0, 1, 1, 1, 1)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID)"
						+ " values (6001, 5001, 1, 40, 4, 10, 'Y', 1)");
	}

	/**
	 * Committed, beside {@link #customer()}: currency 2, turnover group 2, invoice line type 2 and customer 200 (its own debtor)
	 * of business unit 1 with its address, department 210 and distribution point 220; route 1 with its route control 1000
	 * of 2026-03-02, returned and not settled.
	 */
	static void routeCustomer(Class<?> testClass) throws Exception {
		// IDs apart from those of customer() (currency 2, customer 200, route 1), so both sets can
		// live in one database.
		settings(testClass, "insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (2, 'USD', 2, 2)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (2, 'LINEN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (2, 'Wash', 2, 2)",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (200, 'Quay 2', 'Bay')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, CURRENCY_ID) values (200, 200, 'Inn', 200, 1, 200, 2)",
				"insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (210, 'Y', 200, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (220, 'Y', 210, 1)",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 2, 1)");
	}

	/** The statement of an unsettled invoice of customer 200 (ID, number 7000 + ID % 1000) on route control 1000, of one line (type 2) of the amount. */
	static String[] routeInvoice(long id, double amount, String dueDate) {
		// For ID 5011 the invoice number is 7000 + 11 = 7011 and the line ID is 6011. IDs with the
		// same last three digits get the same invoice number. The amount is spliced in as Java
		// prints the double, 100 as 100.0.
		return new String[] { "insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT,"
				+ " PAYTHISAMOUNT, CREDITED, CURRENCY_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, ROUTECONTROL_ID, PAYMENTTERMSDUEDATE) values (" + id + ", " + (7000 + id % 1000)
				+ ", 200, 200, date '2026-03-02', 1, " + amount + ", " + amount + ", 0, 2, 1, 1, 1, 1000, date '" + dueDate + "')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID) values ("
						+ (id + 1000) + ", " + id + ", 2, " + amount + ", 1, " + amount + ", 'Y', 2)" };
	}
}
