/*
 * Tests three readers over one distribution point row. Customer 801 has department 811 with
 * distribution point 831. That point's row 881 matches the customer's product list row 841 on
 * product 851, size 861 and finishing 871. Row 881 has four quantity adjustments, one of them
 * flagged T. Row 841 has a standard delivery line active from 2026-01-01 to 2026-02-01. All rows
 * are inserted once, and each test runs in a transaction ended with end(false).
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.Transaction;

/**
 * The rented quantity of a customer's product line ({@link PDRentalQuantityAdjustment}) is the sum
 * of its adjustments up to the date, temporary ones left out; a standard delivery line
 * ({@link PDStandardDeliveryLine}) is invoiced up to, not including, its inactive date, and a
 * non-business day of the customer stops its lines that day ({@link PDTemporaryDeliveryStop}).
 */
class PDRentalQuantityAdjustmentTest {

	private static final String URL = TestServer.dbUrl(PDRentalQuantityAdjustmentTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDRentalQuantityAdjustmentTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (811, 801)");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (831, 811)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
					+ " values (841, 801, 851, 861, 871)");
			s.executeUpdate("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID) values (881, 831, 851, 861, 871)");
			// The adjustments are +10 on 01-05, +100 with DBFLAG T on 01-10, +5 on 02-02 and -3 on
			// 03-02.
			s.executeUpdate("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY, DBFLAG) values"
					+ " (1, 881, DATE '2026-01-05', 10, null), (2, 881, DATE '2026-01-10', 100, 'T'), (3, 881, DATE '2026-02-02', 5, null),"
					+ " (4, 881, DATE '2026-03-02', -3, null)");
			s.executeUpdate("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, DATEINACTIVE,"
					+ " FIXEDRENTQUANTITY) values (891, 841, 881, DATE '2026-01-01', DATE '2026-02-01', 4)");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void theRentedQuantityAddsTheAdjustmentsUpToTheDate() throws Exception {
		IPDRentalQuantityAdjustment pd = Main.getBean(IPDRentalQuantityAdjustment.class);
		Transaction t = Transaction.begin();
		try {
			// Up to 2026-02-15 the total is 10 + 5 = 15; the 100 flagged T is not counted.
			assertEquals(15, pd.getRentAmountPerPLPDip(881, Date.valueOf("2026-02-15")));
			// Up to 2026-03-15, reached through the customer's product keys, the total is 10 + 5 -
			// 3 = 12.
			assertEquals(12, pd.getRentAmountForCustomerAndProduct(851, 861, 871, 801, Date.valueOf("2026-03-15")));
			// The single week from 02-02 to 02-08 gives one map entry, whose value is the quantity
			// reached in it: 15, as a Long.
			Map<?, ?> perWeek = pd.getRentAmountPerPLPCustomerPerYearWeek(801, 851, 861, 871, Date.valueOf("2026-02-02"), Date.valueOf("2026-02-08"), -1, false);
			assertEquals(1, perWeek.size());
			assertEquals(15L, perWeek.values().iterator().next());
		} finally {
			t.end(false);
		}
	}

	@Test
	void aLineIsInvoicedUpToItsInactiveDate() throws Exception {
		IPDStandardDeliveryLine pd = Main.getBean(IPDStandardDeliveryLine.class);
		Transaction t = Transaction.begin();
		try {
			// The period from 2026-01-15 to 01-31 lies inside the line's active dates.
			assertEquals(1, pd.getSDLToInvoice(841, Date.valueOf("2026-01-15"), Date.valueOf("2026-01-31")).size());
			// This period starts on DATEINACTIVE itself, which no longer counts, so nothing is
			// invoiced.
			assertEquals(0, pd.getSDLToInvoice(841, Date.valueOf("2026-02-01"), Date.valueOf("2026-02-10")).size());
		} finally {
			t.end(false);
		}
	}

	@Test
	void aNonBusinessDayStopsTheActiveLinesThatDay() throws Exception {
		IPDTemporaryDeliveryStop pd = Main.getBean(IPDTemporaryDeliveryStop.class);
		Date day = Date.valueOf("2026-01-14");
		Transaction t = Transaction.begin();
		try {
			// Creates stops for customer 801 on 2026-01-14, so the row at point 831 is stopped
			// that day but not the next.
			pd.createAutomaticTemporaryStopForCustomer(801, -1, day, false);
			assertTrue(pd.hasTemporaryDeliveryStop(851, 861, 871, 831, day));
			assertFalse(pd.hasTemporaryDeliveryStop(851, 861, 871, 831, Date.valueOf("2026-01-15")));
			// The same call with the last argument true leaves no stop on that day.
			pd.createAutomaticTemporaryStopForCustomer(801, -1, day, true);
			assertFalse(pd.hasTemporaryDeliveryStop(851, 861, 871, 831, day));
		} finally {
			t.end(false);
		}
	}
}
