/*
 * Tests the insurance price lookup of IPDPLPCInsurancePrice on one product list row. Row 31 is for
 * customer 900, product 77 and size 5, and has a price of 2.5 from 2020-01-01 and a price of 3.5
 * from 2030-01-01. These rows are inserted once through a direct connection. A dummy session for
 * plant 1 is then started for the class, and it is ended before the server stops. The test works
 * inside one transaction, which it ends with end(false).
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Which insurance price of a customer's product the price update finds: the latest, the one in
 * force on a date, or the next one; a new price is kept for the same product list line.
 */
class PDPLPCInsurancePriceTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDPLPCInsurancePriceTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PDPLPCInsurancePriceTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (31, 900, 77, 5)");
			s.executeUpdate("insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (101, 31, 2.5, DATE '2020-01-01')");
			s.executeUpdate("insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (102, 31, 3.5, DATE '2030-01-01')");
		}
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void findsLatestActiveAndNextPrice() throws Exception {
		IPDPLPCInsurancePrice pd = Main.getBean(IPDPLPCInsurancePrice.class);
		Date day = Date.valueOf("2026-06-01");
		Transaction t = Transaction.begin();
		try {
			// With both flags false, the test expects the latest price by start date, 3.5, even
			// though it starts after day.
			assertEquals(3.5, pd.findPLPCInsurancePrice(900, 77, 5, day, false, false).getPrice());
			// With the first flag true, it expects the price in force on 2026-06-01, which is the
			// 2020 price of 2.5.
			PLPCInsurancePrice active = pd.findPLPCInsurancePrice(900, 77, 5, day, true, false);
			assertEquals(2.5, active.getPrice());
			// With the second flag true, it expects the next price after day: 3.5 from 2030.
			assertEquals(3.5, pd.findPLPCInsurancePrice(900, 77, 5, day, false, true).getPrice());
			// On 2019-01-01 neither price has started, so no price is in force and null comes
			// back.
			assertNull(pd.findPLPCInsurancePrice(900, 77, 5, Date.valueOf("2019-01-01"), true, false));

			active.setPrice(3);
			active.setStartDate(day);
			pd.create(active);
			// The created price starts on 2026-06-01, after 2020 and before 2030, so it is the one
			// in force on 2027-01-01: 3.0.
			assertEquals(3.0, pd.findPLPCInsurancePrice(900, 77, 5, Date.valueOf("2027-01-01"), true, false).getPrice());
		} finally {
			t.end(false);
		}
	}
}
