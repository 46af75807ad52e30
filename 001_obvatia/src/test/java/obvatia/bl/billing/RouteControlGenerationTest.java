/*
 * Runs plant processes against a server on which settings, statuses, processes 161 and 171, and
 * plant processes 20 and 21 are written once in start(), before the nested session is opened. Each
 * test adds route data, runs plant process 20 (process 161) once, and runs plant process 21
 * (process 171) twice. It then reads the ROUTECONTROL rows in a Transaction opened after the runs.
 * The second test changes the generated control between the two generation runs.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Route-control generation: a route control settled by the automatic settlement (p161)
 * gets the route control of the following week from p171, once, driven by the route's driver.
 */
class RouteControlGenerationTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(RouteControlGenerationTest.class);
		BillingData.statuses(RouteControlGenerationTest.class);
		// Plant process 20 runs process 161 with frequency 60 and plant process 21 runs process
		// 171 with frequency 1440, both active for plant 1.
		BillingData.settings(RouteControlGenerationTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'AUTOGENERATEROUTECONTROL', '5')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (161, 'Automatic settlement')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (171, 'Generate route controls')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 161, 0, 60, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 171, 0, 1440, 1)");
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void settledRouteControlGetsNextWeeksOnce() throws Exception {
		BillingData.routeCustomer(RouteControlGenerationTest.class);
		BillingData.settings(RouteControlGenerationTest.class, BillingData.routeInvoice(5010, 40, "2026-03-31"));
		// the route's driver
		BillingData.settings(RouteControlGenerationTest.class, "insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, PLANT_ID, DRIVER) values (3, 33, 1, 'Y')",
				"update ROUTE set DRIVER_ID = 3 where ROUTE_ID = 1");

		// Settlement runs before generation. Process 171 runs twice, and the single row found for
		// 2026-03-09 shows that the second run adds none.
		TestServer.runPlantProcess(20);
		TestServer.runPlantProcess(21);
		TestServer.runPlantProcess(21);

		Transaction t = Transaction.begin();
		// Route control 1000 is expected at settlement status 3, and the generated one at
		// 2026-03-09, seven days after 2026-03-02, with settlement and packing status 1.
		assertEquals(3, number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1000"));
		assertEquals(1, number("select count(*) from ROUTECONTROL where ROUTE_ID = 1 and DRIVINGDATE = date '2026-03-09'"));
		assertEquals(1, number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTE_ID = 1 and DRIVINGDATE = date '2026-03-09'"));
		assertEquals(1, number("select PACKINGSTATUS from ROUTECONTROL where ROUTE_ID = 1 and DRIVINGDATE = date '2026-03-09'"));
		// driven by the route's driver
		assertEquals(3, number("select DRIVER_ID from ROUTECONTROL where ROUTE_ID = 1 and DRIVINGDATE = date '2026-03-09'"));
		t.end(false);
	}

	/**
	 * A route control the user moved to another driving date (Monday to Tuesday) gets next week's at its original date once:
	 * also when the user moves that one in turn (to Wednesday), p171 makes no second route control for the week.
	 */
	@Test
	void movedRouteControlGetsNextWeeksOnce() throws Exception {
		// Route control 2000 starts with driving date and original date both Monday 2026-03-02,
		// and is then moved to Tuesday 2026-03-03, so only ORIGINALDRIVINGDATE keeps the Monday.
		BillingData.settings(RouteControlGenerationTest.class, "insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (2, 'R2', 'South', 12, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (2000, 2, 1, date '2026-03-02', date '2026-03-02', 2, 1)",
				"update ROUTECONTROL set DRIVINGDATE = date '2026-03-03' where ROUTECONTROL_ID = 2000");

		TestServer.runPlantProcess(20);
		TestServer.runPlantProcess(21);
		// Between the two generation runs, the new control for 2026-03-09 is moved to Wednesday
		// 2026-03-11. The checks expect route 2 to end with two controls: 2000, and one whose
		// ORIGINALDRIVINGDATE is 2026-03-09.
		BillingData.settings(RouteControlGenerationTest.class, "update ROUTECONTROL set DRIVINGDATE = date '2026-03-11' where ROUTE_ID = 2 and DRIVINGDATE = date '2026-03-09'");
		TestServer.runPlantProcess(21);

		Transaction t = Transaction.begin();
		assertEquals(3, number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 2000"));
		assertEquals(1, number("select count(*) from ROUTECONTROL where ROUTE_ID = 2 and ORIGINALDRIVINGDATE = date '2026-03-09'"));
		assertEquals(2, number("select count(*) from ROUTECONTROL where ROUTE_ID = 2"));
		t.end(false);
	}
}
