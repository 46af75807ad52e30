/*
 * Builds one database with exchange cart 60 due every day at distribution point 73, its container,
 * today's open note 51, and further containers for substitution, weighing and replacement.
 * ExchangeCartsProcessing is then driven under a session of business unit BU1. Each test makes its
 * calls inside one Transaction and ends it before reading the results over plain JDBC. The tests
 * share the rows set up in start and look at different containers, transaction types or ticket
 * ids.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.Transaction;

/**
 * Exchange carts: a cart of a distribution point delivered every day is sent out on the
 * open packing note of its distribution point for today; scanning a cart records a container scan;
 * a substitute container takes the cart's place (packing stay 42) and is recorded as its replacement.
 */
class ExchangeCartsProcessingTest {

	private static final String URL = TestServer.dbUrl(ExchangeCartsProcessingTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ExchangeCartsProcessingTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			PackingNoteGenerationTest.insertRouteWithCustomer(s);
			// These are stays of type 2 with numbers 10, 11 and 42; the assertions compare STAYNR,
			// not the stay id.
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (210, 2, 10)");
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (211, 2, 11)");
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (242, 2, 42)");
			// Container 62 starts at stay 10; the substitute test expects it at stay 42
			// afterwards, with 210 kept as its previous stay.
			s.executeUpdate("insert into CONTAINER (CONTAINER_ID, PRIMARYID, STAY_ID, PACKINGSTATUS) values (62, '6200', 210, 0)");
			s.executeUpdate("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (5, 'DAILY', 1, 0)");
			// There is one active scheme row for each of days 1 to 7, so the cart is due whatever
			// weekday the test runs on.
			for (int day = 1; day <= 7; day++) {
				s.executeUpdate("insert into CUSTOMERDELIVERYSCHEME (CUSTOMERDELIVERYSCHEME_ID, ACTIVE, CUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID) values (" + day + ", 'Y', 71, " + day + ", 5)");
			}
			s.executeUpdate("insert into EXCHANGECART (EXCHANGECART_ID, DISTRIBUTIONPOINT_ID, PRIMARYID, STAY_ID) values (60, 73, 6000, 210)");
			// Replacement type 1 is the value both replacement tests expect on their
			// EXCHANGECARTREPLACEMENT rows.
			s.executeUpdate("update EXCHANGECART set REPLACEMENTTYPE = 1 where EXCHANGECART_ID = 60");
			// Container 60 shares primary id 6000 with the cart and sits at its distribution point
			// and stay, so the cart tests find their container scans, stay changes and weighing
			// lines under container id 60.
			s.executeUpdate("insert into CONTAINER (CONTAINER_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, STAY_ID, PACKINGSTATUS) values (60, '6000', 73, 210, 0)");
			s.executeUpdate("insert into EXCHANGECARTSCHEDULE (EXCHANGECARTSCHEDULE_ID, EXCHANGECART_ID, DELIVERYSCHEME_ID) values (1, 60, 5)");
			// The cycle took out 12, and the first test expects that amount as
			// CALCULATEDSCANNEDOUT once the cycle is delivered today.
			s.executeUpdate("insert into EXCHANGECARTCYCLE (EXCHANGECARTCYCLE_ID, EXCHANGECART_ID, PRODUCT_ID, SIZEDEFINITION_ID, REALSCANNEDOUT) values (61, 60, 10, 20, 12)");
			// This is the open note of distribution point 73 for today, and its one line orders 10
			// of product 10; the first test expects the cart to go out on this note instead of a
			// new one.
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN) values (51, 71, 72, 73, CURRENT_DATE, 4051, 920, 1, 1, 1)");
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDAMOUNT,"
					+ " VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (151, 51, 10, 20, 0, 10, 0, 10, 0)");
			// weighing category 90 of the customer; container 63 out at the cart's distribution point since 4 days; 65 to be replaced by 66
			s.executeUpdate("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (250, 2, 50)");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '20', 'WN')");
			// Weighing category 90 of customer 71, plus the activities row whose invoice business
			// unit 1 the weighing ticket is expected to carry.
			s.executeUpdate("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE) values (91, 71, 90, date '2020-01-01')");
			s.executeUpdate("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, INVOICEBUSINESSUNIT_ID) values (92, 71, 90, 1)");
			// Container 63 has been out at distribution point 73 for 4 days, with 3 days counted
			// before, and its tare weight is 20; the clean-return test expects 3 + 4 = 7 days
			// afterwards.
			s.executeUpdate("insert into CONTAINER (CONTAINER_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, STAY_ID, PACKINGSTATUS, TAREWEIGHT, LASTOUTSCANDATE, NUMBEROFDAYSATCUSTPREV)"
					+ " values (63, '6300', 73, 211, 0, 20, current_date - 4, 3)");
			// Container 65 at stay 11 and container 66 at stay 42 are the pair passed to
			// updateContainerForReplacement.
			s.executeUpdate("insert into CONTAINER (CONTAINER_ID, PRIMARYID, STAY_ID, PACKINGSTATUS) values (65, '6500', 211, 0)");
			s.executeUpdate("insert into CONTAINER (CONTAINER_ID, PRIMARYID, STAY_ID, PACKINGSTATUS) values (66, '6600', 242, 0)");
		}
		// Refreshes the cache with the rows above and opens the BU1 session that the processing
		// calls run under; stop ends it again.
		DeliveryData.startSession("BU1");
	}

	@AfterAll
	static void stop() {
		DeliveryData.stop();
	}

	private static String text(String sql) throws Exception {
		return DeliveryData.text(URL, sql);
	}

	@Test
	void cartGoesOutOnTheOpenNoteOfItsDistributionPoint() throws Exception {
		// The checks read over their own connections, so they run only after the transaction is
		// ended.
		Transaction t = Transaction.begin();
		// Each test loads the cart through genericLoadInfo instead of building it by hand.
		ExchangeCart cart = Main.getBean(DeliveryService.class).genericLoadInfo(60, ExchangeCart.class);
		PackingNote pn = Main.getBean(ExchangeCartsProcessing.class).processExchangeCart(60, cart);
		t.end(true);

		// The returned note is 51, the already open one, not a newly created note.
		assertEquals(51, pn.getID());
		// Sending the cart out moves its container from stay 10 to stay 11.
		assertEquals("11", text("select S.STAYNR from CONTAINER C join STAY S on S.STAY_ID = C.STAY_ID where C.CONTAINER_ID = 60"));
		// The container scan is recorded at the cart's distribution point 73.
		assertEquals("1", text("select count(*) from CONTAINERSCAN where CONTAINER_ID = 60 and TRANSACTIONTYPE = 521 and DISTRIBUTIONPOINT_ID = 73"));
		assertEquals("1", text("select count(*) from PACKINGNOTECONTAINER where PACKINGNOTE_ID = 51 and CONTAINER_ID = 60"));
		assertEquals("1", text("select count(*) from PACKINGNOTEEXCHANGECART where PACKINGNOTEEXCHANGECART_ID = 51 and EXCHANGECART_ID = 60"));
		assertEquals("6000", text("select EXCHANGECART_ID from PACKINGNOTE where PACKINGNOTE_ID = 51"));
		// the cart's cycle is delivered today with what it took out, which the note line now orders
		assertEquals("12", text("select CALCULATEDSCANNEDOUT from EXCHANGECARTCYCLE where EXCHANGECARTCYCLE_ID = 61 and DELIVERYDATE = CURRENT_DATE"));
	}

	@Test
	void scannedCartGetsAContainerScan() throws Exception {
		Transaction t = Transaction.begin();
		// Only the container with the cart's id 60 is passed in; its scan is expected under
		// transaction type 551, which differs from the 521 counted when the cart is sent out.
		Container container = new Container(60);
		Main.getBean(ExchangeCartsProcessing.class).scanExchangeCart(container);
		t.end(true);

		assertEquals("1", text("select count(*) from CONTAINERSCAN where CONTAINER_ID = 60 and TRANSACTIONTYPE = 551"));
	}

	@Test
	void substituteContainerStandsInForTheCart() throws Exception {
		Transaction t = Transaction.begin();
		ExchangeCart cart = Main.getBean(DeliveryService.class).genericLoadInfo(60, ExchangeCart.class);
		// Container 62 is passed by id together with the loaded cart.
		Main.getBean(ExchangeCartsProcessing.class).processSubstituteContainer(62, cart);
		t.end(true);

		// The 42 is the new stay's number, and 210 is the id of stay 10, which the container left.
		assertEquals("42 210", text("select S.STAYNR || ' ' || C.PREVSTAY_ID from CONTAINER C join STAY S on S.STAY_ID = C.STAY_ID where C.CONTAINER_ID = 62"));
		assertEquals("1", text("select count(*) from CONTAINERSCAN where CONTAINER_ID = 62 and TRANSACTIONTYPE = 532"));
		assertEquals("1", text("select REPLACEMENTTYPE from EXCHANGECARTREPLACEMENT where EXCHANGECART_ID = 60 and CONTAINER_ID = 62"));
	}

	/**
	 * The cart as loaded carries its stay's number and its distribution point's customer: a clean
	 * return of the cart is weighed for the customer (origin 3, weights as deductions) and a
	 * replaced container leaves (stay 50) for one at the cart's stay (10), recorded as replacement.
	 */
	@Test
	void cleanReturnIsWeighedAndAReplacedContainerLeaves() throws Exception {
		// One transaction covers both the weighing and the replacement.
		Transaction t = Transaction.begin();
		ExchangeCart cart = Main.getBean(DeliveryService.class).genericLoadInfo(60, ExchangeCart.class);
		obvatia.bl.scan.MultiReadExchangeCartCleanReturn r = new obvatia.bl.scan.MultiReadExchangeCartCleanReturn();
		r.setProduct(new obvatia.bl.product.Product(10));
		r.setSizeDefinition(new obvatia.bl.product.SizeDefinition(20));
		r.setFinishingMethod(new obvatia.bl.product.FinishingMethod(0));
		r.setPar(8);
		ExchangeCartsProcessing p = Main.getBean(ExchangeCartsProcessing.class);
		// Container 63 is weighed with a gross weight of 85.5 for one clean-return line of product
		// 10 with par 8.
		WeighingTicket wt = p.processExchangeCartFromCleanReturn(java.util.List.of(r), 63, cart, 85.5, 1, "W1");
		p.updateContainerForReplacement(65, 66, cart);
		t.end(true);

		assertEquals("3 71 1", text("select ORIGIN || ' ' || CUSTOMER_ID || ' ' || INVOICEBU_ID from WEIGHINGTICKET where WEIGHINGTICKET_ID = " + wt.getID()));
		// The line is booked on the cart's container 60, not on 63. The gross weight of 85.5 and
		// the weighed container's tare of 20 are both stored negated, and category 90 and
		// distribution point 73 come from the customer and the cart.
		assertEquals("60 -85.5 -20.0 90 73", text("select CONTAINER_ID || ' ' || GROSSWEIGHT || ' ' || TAREWEIGHT || ' ' || WEIGHINGCATEGORY_ID || ' ' || DISTRIBUTIONPOINT_ID"
				+ " from WEIGHINGTICKETLINE where WEIGHINGTICKET_ID = " + wt.getID()));
		// Container 63 moves to the cart's stay 210, keeps 73 as its last distribution point and
		// adds its 4 days out to the 3 counted before.
		assertEquals("210 73 7", text("select STAY_ID || ' ' || LASTDISTRIBUTIONPOINT_ID || ' ' || NUMBEROFDAYSATCUSTPREV from CONTAINER where CONTAINER_ID = 63"));
		// Container 65 leaves for stay 250 (number 50), and container 66 takes the cart's stay
		// 210.
		assertEquals("250 210", text("select C1.STAY_ID || ' ' || C2.STAY_ID from CONTAINER C1, CONTAINER C2 where C1.CONTAINER_ID = 65 and C2.CONTAINER_ID = 66"));
		assertEquals("1", text("select REPLACEMENTTYPE from EXCHANGECARTREPLACEMENT where EXCHANGECART_ID = 60 and CONTAINER_ID = 66"));
	}

	/** Of several weighing categories of the customer, none invoiced by method 3, the most recently activated one weighs the clean return. */
	@Test
	void cleanReturnIsWeighedInTheNewestOfSeveralWeighingCategories() throws Exception {
		// Category 95 of the same customer is activated earlier than 90, so 90 remains the newest.
		// Container 64 has tare 20 and is weighed only in this test.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE) values (96, 71, 95, date '2019-01-01')");
			s.executeUpdate("insert into CONTAINER (CONTAINER_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, STAY_ID, PACKINGSTATUS, TAREWEIGHT) values (64, '6400', 73, 211, 0, 20)");
		}
		Transaction t = Transaction.begin();
		ExchangeCart cart = Main.getBean(DeliveryService.class).genericLoadInfo(60, ExchangeCart.class);
		// Even with an empty list of returns, a ticket line is written, since the check would
		// otherwise read null.
		WeighingTicket wt = Main.getBean(ExchangeCartsProcessing.class).processExchangeCartFromCleanReturn(java.util.List.of(), 64, cart, 40.0, 1, "W2");
		t.end(true);

		assertEquals("90", text("select WEIGHINGCATEGORY_ID from WEIGHINGTICKETLINE where WEIGHINGTICKET_ID = " + wt.getID()));
	}
}
