/*
 * Tests how IPDUnrelatedLoan books returned items on a customer's open unrelated loans. Customer 7
 * has two loans of product 8, size 9. Loan 1 starts 2026-01-05 with 5 delivered and 1 returned.
 * Loan 2 starts 2026-01-12 with 3 delivered and none returned. Both returns are booked in one
 * transaction ended with end(true), and the stored quantities are then read through a fresh
 * connection.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import obvatia.dal.Transaction;

/**
 * Returned unrelated loans are booked on the customer's open loans oldest first; what no loan can take is given back
 * (the soil count warns of it), and a loan fully returned is no longer charged as lost.
 */
class PDUnrelatedLoanTest {

	private static final String URL = TestServer.dbUrl(PDUnrelatedLoanTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDUnrelatedLoanTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into UNRELATEDLOAN (UNRELATEDLOAN_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY, RETURNEDQTY)"
					+ " values (1, 7, 8, 9, DATE '2026-01-05', 5, 1)");
			s.executeUpdate("insert into UNRELATEDLOAN (UNRELATEDLOAN_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY, RETURNEDQTY)"
					+ " values (2, 7, 8, 9, DATE '2026-01-12', 3, 0)");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	private static long value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// -99 marks a query that found no row; none of the expected values here is -99.
			return rs.next() ? rs.getLong(1) : -99;
		}
	}

	@Test
	void returnsFillTheOldestLoanFirstAndGiveBackTheExcess() throws Exception {
		IPDUnrelatedLoan pd = Main.getBean(IPDUnrelatedLoan.class);
		Date countDate = Date.valueOf("2026-01-20");
		Transaction t = Transaction.begin();
		// Returning 6: loan 1 takes its open 4 (reaching 5) and loan 2 takes 2 (reaching 2), so
		// nothing is left over.
		assertEquals(0.0, pd.processUnrelatedLoan(7, 8, 9, 6, "S1", "returnedqty", true, countDate));
		// Loan 2 still has 1 item out, so one loan is still charged as lost.
		assertEquals(1, pd.getCollectionForLossCharges(7, countDate).size());
		// Returning 3: loan 2 takes its last 1 (reaching 3), and 2 are left over.
		assertEquals(2.0, pd.processUnrelatedLoan(7, 8, 9, 3, "S2", "returnedqty", true, countDate));
		assertEquals(0, pd.getCollectionForLossCharges(7, countDate).size());
		t.end(true);
		assertEquals(5, value("select RETURNEDQTY from UNRELATEDLOAN where UNRELATEDLOAN_ID = 1"));
		// The count date becomes the return date of loan 1, which is now fully returned.
		assertEquals(1, value("select count(*) from UNRELATEDLOAN where UNRELATEDLOAN_ID = 1 and RETURNDATE = DATE '2026-01-20'"));
		assertEquals(3, value("select RETURNEDQTY from UNRELATEDLOAN where UNRELATEDLOAN_ID = 2"));
	}
}
