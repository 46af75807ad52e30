package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.Transaction;

/**
 * Route-control generation (job 36): a settled route control gets the route control of the
 * following week, once.
 */
class RouteControlGenerationTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(RouteControlGenerationTest.class);
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void settledRouteControlGetsNextWeeksOnce() throws Exception {
		Transaction t = Transaction.begin();
		try (Statement s = Transaction.getConnection().createStatement()) {
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)");
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, SETTLEMENTSTATUS, PACKINGSTATUS)"
					+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 2, 3)");
		}
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("GenerateRouteControls", "test", -1, 1);
		BillingService billingService = Main.getBean(BillingService.class);

		assertEquals(1, billingService.generateRouteControlsSchedulledProcess(log));
		assertEquals(0, billingService.generateRouteControlsSchedulledProcess(log));
		try (Statement s = Transaction.getConnection().createStatement();
				ResultSet rs = s.executeQuery("select SETTLEMENTSTATUS, PACKINGSTATUS from ROUTECONTROL where ROUTE_ID = 1 and DRIVINGDATE = date '2026-03-09'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
			assertEquals(1, rs.getInt(2));
		}
		t.end(false);
	}
}
