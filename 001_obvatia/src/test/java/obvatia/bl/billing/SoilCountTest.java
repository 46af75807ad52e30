/*
 * Tests soil-count booking, soil-count lookup for a route control, and weighing-ticket completion.
 * The server's plant, business unit, status 30 and plant process 30 for process 121 are written
 * once in start(). The first test builds a SoilCount with one line in memory and books it through
 * BillingService. The other two write rows straight over JDBC to the test database URL, then call
 * SettlementAndSoilCountProcessing.getSoilCounts or run plant process 30.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Soil counts: a completed soil count of a distribution point is booked into the soil
 * history, abused pieces counted as soil; a route control's soil counts are those of the distribution
 * points of its customers.
 */
class SoilCountTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(SoilCountTest.class);
		BillingData.settings(SoilCountTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (30, '30', 'Processed', 'WT')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (121, 'Complete weighing tickets')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (30, 'Y', 1, 121, 0, 60, 1)");
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void soilCountIsBookedIntoTheSoilHistory() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		// The SOILCOUNT row 400 is stored in the database, and the in-memory SoilCount with the
		// same id carries the distribution point, date, business unit and lines handed to the
		// service.
		BillingData.sql("insert into SOILCOUNT (SOILCOUNT_ID, DISTRIBUTIONPOINT_ID, COUNTDATE) values (400, 120, date '2026-03-02')");
		SoilCount soilCount = new SoilCount(400);
		soilCount.setDistributionPoint(new DistributionPoint(120));
		soilCount.setCountDate(Date.valueOf("2026-03-02"));
		soilCount.setProcessBusinessUnit(new BusinessUnit(1));
		SoilCountLine line = new SoilCountLine();
		line.setSoilCount(soilCount);
		line.setProduct(new Product(300));
		line.setSizeDefinition(new SizeDefinition(310));
		line.setFinishingMethod(new FinishingMethod(320));
		// With 8 counted and 2 abused, the history is expected to show soil 10 and abused 2, so
		// the abused pieces are added to the soil quantity and also kept on their own.
		line.setCounted(8);
		line.setAbused(2);
		ArrayList<SoilCountLine> lines = new ArrayList<>();
		lines.add(line);
		soilCount.setAllSoilLines(lines);

		// The history is read back by distribution point 120 and product 300 from the in-memory
		// line.
		Main.getBean(BillingService.class).processCompleteSoilCount(soilCount, false, false, -1, null, 0);

		assertEquals(10, number("select sum(QUANTITYSOIL) from SOILHISTORY where DISTRIBUTIONPOINT_ID = 120 and PRODUCTLINK_ID = 300"));
		assertEquals(2, number("select sum(QUANTITYABUSED) from SOILHISTORY where DISTRIBUTIONPOINT_ID = 120 and PRODUCTLINK_ID = 300"));
		t.end(false);
	}

	/** The soil counts of a route control are those of the distribution points of the customers stopped at. */
	@Test
	void soilCountsOfARouteControlAreThoseOfItsCustomersDistributionPoints() throws Exception {
		// Rows are written on a separate JDBC connection as user sa, outside any Transaction of
		// this test. Under JDBC's default auto-commit, each update commits on its own.
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(SoilCountTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (150, 150, 'Spa')");
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (160, 'Y', 150, 1)");
			s.executeUpdate("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CODE, CUSTOMER_ID, ACTIVE) values (165, 'DOCK', 150, 'Y')");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID) values (170, 'Y', 160, 1, 165)");
			// Stop 190 puts customer 150 on route control 180, and distribution point 170 of its
			// department 160 is the only one reached through that customer.
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (180, 1, 1, date '2026-03-02')");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (190, 180, 150, 1, 0)");
		}
		AppServer.getCurrentSession().setBusinessUnit(new BusinessUnit(1));
		RouteControl routeControl = new RouteControl(180);
		routeControl.setDrivingDate(Date.valueOf("2026-03-02"));

		// One soil count is expected, for distribution point 170, and it is tied to stop 190,
		// through which its customer is reached.
		ArrayList<?> soilCounts = Main.getBean(SettlementAndSoilCountProcessing.class).getSoilCounts(routeControl, false, -1);

		assertEquals(1, soilCounts.size());
		assertEquals(170, ((SoilCount) soilCounts.get(0)).getDistributionPoint().getID());
		assertEquals(190, ((SoilCount) soilCounts.get(0)).getStop().getID());
	}

	/** Weighing tickets (p121) of a department and day add up in one weighing-history row. */
	@Test
	void weighingTicketsOfADepartmentAndDayMakeOneHistoryRow() throws Exception {
		String ticket = "insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, WEIGHINGDATE, CUSTOMER_ID, PROCESSBU_ID, INVOICEBU_ID, SOILTICKET) values (";
		String line = "insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, GROSSWEIGHT, TAREWEIGHT) values (";
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(SoilCountTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (300, 300, 'Care home')");
			s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (310, 'Y', 300, 1)");
			// Three tickets, 401 to 403, are written for customer 300 on the same day, and each
			// gets one line for department 310.
			for (int i = 1; i <= 3; i++) {
				s.executeUpdate(ticket + (400 + i) + ", date '2026-03-02', 300, 1, 1, 'Y')");
			}
			// Net weights are gross minus tare: 55 - 5 = 50, 35 - 5 = 30 and 43 - 5 = 38, which
			// add up to the 118 expected in the single history row.
			s.executeUpdate(line + "501, 401, 310, null, 55, 5)");
			s.executeUpdate(line + "502, 402, 310, null, 35, 5)");
			s.executeUpdate(line + "503, 403, 310, null, 43, 5)");
		}

		// Plant process 30 runs process 121 for plant 1.
		TestServer.runPlantProcess(30);

		Transaction t = Transaction.begin();
		assertEquals(1, number("select count(*) from WEIGHINGHISTORY where CUSTOMER_ID = 300"));
		assertEquals(118, number("select SOILWEIGHT from WEIGHINGHISTORY where CUSTOMER_ID = 300 and DEPARTMENT_ID = 310"));
		t.end(false);
	}
}
