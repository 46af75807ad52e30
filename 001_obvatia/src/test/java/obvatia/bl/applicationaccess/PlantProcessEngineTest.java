/*
 * Runs scheduled plant processes through ApplicationAccessMgr.runPlantProcess in the server
 * session, then checks their effects and the final STATUS of each PLANTPROCESS row (2 after a
 * successful run, 3 after a failed one). start seeds plant 1 with business unit 1, workstation WS1
 * and process rows 10 to 14 for processes 122, 123, 134, 120 and 129, with data on both sides of
 * each rule. Most tests call run and read single values with value. Two tests add their own rows.
 * One checks plant-scoped lookups under dummy sessions for plants 1 and 2. The other adds a
 * cluster whose process rows fall due two seconds later and waits for the server's own scheduling
 * to run them.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.loadbalancer.IMasterAppServer;

/**
 * The scheduled plant-process engine runs a PLANTPROCESS row as the load balancer does:
 * process 122 adds the open order delivery variations to the customer's open packing note of the
 * same day (procedure PACK_PLANTPROCESS.PROCESS_ADDORDVTOEXISTINGPN), and the row ends successful;
 * process 123 completes the plant's cleanroom batches (charges) delivered, process 134 makes them
 * the lot numbers of their products; process 120 (analytics) sorts the products sold
 * into fast and slow movers; process 129 turns the pieces delivered to customers invoiced by weight
 * into their weighing history. The server schedules the processes of its cluster by itself:
 * having no master, it takes the role and runs them at their time, marking a failing one failed.
 */
class PlantProcessEngineTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PlantProcessEngineTest.class);
		// Shared data for all tests: customer 5 and business unit 1 for the packing-note case,
		// product 44 as the item of both cleanroom batches, and products 44, 45 and 60 for the
		// sales and weighing cases. Which rows each rule should pick up is noted at the tests that
		// check them.
		sql("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (122, 'Add order delivery variations to packing notes')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (10, 'Y', 1, 122, 0, 60, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DELIVERYDATE, PROCESSBUSINESSUNIT_ID, PROCESSED) values (100, 5, date '2026-01-05', 1, 'N')",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, CUSTOMER_ID, DELIVERYDATE, PROCESSBUSINESSUNIT_ID, PROCESSED, AMOUNT)"
						+ " values (200, 5, date '2026-01-05', 1, 'N', 3)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, CUSTOMER_ID, DELIVERYDATE, PROCESSBUSINESSUNIT_ID, PROCESSED, AMOUNT)"
						+ " values (201, 5, date '2026-01-06', 1, 'N', 2)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (123, 'Auto complete cleanroom charges')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (134, 'Charge to product daily')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (11, 'Y', 1, 123, 0, 60, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (12, 'Y', 1, 134, 0, 60, 1)",
				"insert into WORKSTATION (WORKSTATION_ID, CODE, ACTIVE, BUSINESSUNIT_ID, PLANT_ID) values (1, 'WS1', 1, 1, 1)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID) values (400, 44)",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BATCHSTATUS) values (300, 1)",
				"insert into CLEANROOMBATCHCUSTOMER (CLEANROOMBATCHCUSTOMER_ID, CLEANROOMBATCH_ID, DELIVERYDATE) values (301, 300, sysdate - 1)",
				"insert into CLEANROOMBATCHCONTENT (CLEANROOMBATCHCONTENT_ID, CLEANROOMBATCH_ID, CLEANROOMBATCHCUSTOMER_ID, UNIQUEITEM_ID, SCANNINGWORKSTATION_ID)"
						+ " values (302, 300, 301, 400, 1)",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BATCHSTATUS) values (310, 1)",
				"insert into CLEANROOMBATCHCUSTOMER (CLEANROOMBATCHCUSTOMER_ID, CLEANROOMBATCH_ID, DELIVERYDATE) values (311, 310, sysdate + 1)",
				"insert into CLEANROOMBATCHCONTENT (CLEANROOMBATCHCONTENT_ID, CLEANROOMBATCH_ID, CLEANROOMBATCHCUSTOMER_ID, UNIQUEITEM_ID, SCANNINGWORKSTATION_ID)"
						+ " values (312, 310, 311, 400, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (120, 'Determine slow and fast movers')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (13, 'Y', 1, 120, 0, 1440, 1)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, PRODUCT_ID, QUANTITY, SALESDATE) values (1, 44, 10, sysdate - 3)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, PRODUCT_ID, QUANTITY, SALESDATE) values (2, 45, 2, sysdate - 3)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, PRODUCT_ID, QUANTITY, SALESDATE) values (3, 45, 50, sysdate - 200)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (129, 'Fill weight based delivery history')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (14, 'Y', 1, 129, 0, 1440, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, WEIGHINGCATEGORY_ID) values (60, 'TOWEL', 7)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (1, 5, 7)",
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE,"
						+ " PROCESSBUSINESSUNIT_ID, AMOUNTDELIVERED, PIECEWEIGHT) values (1, 5, 8, 9, 60, trunc(sysdate) - 1, 1, 10, 0.5)",
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE,"
						+ " PROCESSBUSINESSUNIT_ID, AMOUNTDELIVERED, PIECEWEIGHT) values (2, 5, 8, 9, 60, trunc(sysdate) - 1, 1, 4, 0.25)",
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE,"
						+ " PROCESSBUSINESSUNIT_ID, AMOUNTDELIVERED, PIECEWEIGHT) values (3, 6, 8, 9, 60, trunc(sysdate) - 1, 1, 10, 0.5)");
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessEngineTest.class), "sa", "");
				Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

	/**
	 * Returns the first column of the first row, or null when there are no rows or the value is
	 * SQL NULL. Numbers come back in the driver's type, hence the Number casts at the call sites.
	 */
	private static Object value(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantProcessEngineTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(query)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Runs the plant process as the load balancer does. */
	private static void run(long plantProcessId) throws Exception {
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(plantProcessId), false);
		} finally {
			AppServer.endNestedSession();
		}
	}

	@Test
	void processRowRunsItsProcedureAndEndsSuccessful() throws Exception {
		run(10);
		// Variation 200 matches packing note 100 on customer 5, date and business unit 1, so it is
		// attached. Variation 201 is a day later and stays without a packing note.
		assertEquals(100, ((Number) value("select PACKINGNOTE_ID from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 200")).intValue());
		assertEquals(null, value("select PACKINGNOTE_ID from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 201"));
		assertEquals(2, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 10")).intValue());
		// A successful run also stamps LASTRUN on its row.
		assertNotNull(value("select LASTRUN from PLANTPROCESS where PLANTPROCESS_ID = 10"));
	}

	@Test
	void deliveredCleanroomChargesAreCompletedAndBecomeProductLots() throws Exception {
		run(11);
		// Batch 300's customer delivery was yesterday, so its status goes from 1 to 2; batch 310's
		// delivery is tomorrow, so it stays at 1.
		assertEquals(2, ((Number) value("select BATCHSTATUS from CLEANROOMBATCH where CLEANROOMBATCH_ID = 300")).intValue());
		assertEquals(1, ((Number) value("select BATCHSTATUS from CLEANROOMBATCH where CLEANROOMBATCH_ID = 310")).intValue());
		// Must follow run(11): only batch 300, now completed, becomes a lot number of product 44
		// through its unique item 400.
		run(12);
		assertEquals("300", value("select listagg(LOTNUMBER, ',') within group (order by LOTNUMBER) from PRODUCTLOTNUMBER where PRODUCT_ID = 44"));
		assertEquals(2, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 12")).intValue());
	}

	@Test
	void piecesDeliveredToWeightCustomersBecomeTheirWeighingHistoryOnce() throws Exception {
		run(14);
		// Running twice must still leave one history row, so a second run adds no duplicate.
		run(14);
		assertEquals(1, ((Number) value("select count(*) from WEIGHINGHISTORY")).intValue());
		// Customer 5 has category 7 through product 60, giving a clean weight of 10 × 0.5 + 4 ×
		// 0.25 = 6.0. Customer 6 has no category link and gets no row.
		assertEquals(6.0, ((Number) value("select CLEANWEIGHT from WEIGHINGHISTORY where CUSTOMER_ID = 5 and WEIGHINGCATEGORY_ID = 7")).doubleValue());
		assertEquals(2, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 14")).intValue());
	}

	@Test
	void delayedCirculationAndFirstWorkstationAreThoseOfTheSessionsPlant() throws Exception {
		// Only plant 2 gets this row, so the activation check is expected to be true under plant
		// 2's session and false under plant 1's.
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (15, 'Y', 2, 12, 0, 60, 1)");
		IPDPlantProcess pd = Main.getBean(IPDPlantProcess.class);
		for (long plant = 1; plant <= 2; plant++) {
			// A dummy session per plant, so the plant-scoped lookups see that plant as current.
			AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(plant)));
			try {
				assertEquals(plant == 2, pd.isProcessActivatedForCurrPlant());
				// the dummy workstation of a process run without one, and of its scans
				assertEquals(plant == 1 ? "WS1" : null, Main.getBean(IPDWorkstation.class).getFirstWorkstationCode(plant));
			} finally {
				AppServer.endNestedSession();
			}
		}
	}

	@Test
	void productsSoldInTheLastMonthsAreFastOrSlowMovers() throws Exception {
		run(13);
		// Product 44 sold 10 three days ago and is expected to be a fast mover.
		assertEquals("F", value("select MOVERTYPE from PRODUCTMOVER where PRODUCT_ID = 44"));
		assertEquals("S", value("select MOVERTYPE from PRODUCTMOVER where PRODUCT_ID = 45"));
		// Product 45 counts only its 2 recent pieces; the 50 sold 200 days ago fall outside the
		// period, so it is a slow mover with quantity 2.
		assertEquals(2, ((Number) value("select QUANTITY from PRODUCTMOVER where PRODUCT_ID = 45")).intValue());
	}

	@Test
	void serverTakesTheClusterMasterRoleAndRunsItsProcessesByItself() throws Exception {
		// Stores plant 2's log-destination setting with value "0" before the scheduled runs in
		// plant 2.
		SystemSetting ss = new SystemSetting();
		ss.setPlant(new Plant(2));
		ss.setName(ScheduledProcessLogFile.SETTING_LOG_DESTINATION);
		ss.setValue("0");
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(IPDSystemSetting.class).create(ss);
		} finally {
			AppServer.endNestedSession();
		}
		// Uses the server's own APPLICATIONSERVER row (the first one) and adds it to cluster 1
		// below, so the cluster has one member and no master.
		long server = ((Number) value("select APPLICATIONSERVER_ID from APPLICATIONSERVER")).longValue();
		// process 132 calls a database procedure the schema does not hold
		sql("insert into PLANT (PLANT_ID, CODE) values (2, 'P2')",
				"insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE) values (1, 'C1')",
				"insert into APPSERVERCLUSTERCONTENT (APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID) values (" + server + ", 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (132, 'Delivery efficiency check')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID, APPSERVERCLUSTER_ID,"
						+ " SCHEDULEDDATETIME) values (20, 'Y', 2, 122, 0, 1, 1, 1, localtimestamp + interval '2' second)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID, APPSERVERCLUSTER_ID,"
						+ " SCHEDULEDDATETIME) values (21, 'Y', 2, 132, 0, 1, 1, 1, localtimestamp + interval '2' second)");
		// the server cache timer's refresh finds the cluster without a master
		AppServer.getInstance().updateServerCacheAndProcess();
		// After the refresh, the server's load balancer is the master implementation.
		assertTrue(AppServer.getInstance().getLoadBalancer() instanceof IMasterAppServer);
		// Counts the jobs of rows 20 and 21 that have finished, whether successfully or not.
		String ended = "select count(*) from ABSLOGPROCESSJOB where PLANTPROCESS_ID in (20, 21) and ENDTIMESTAMP is not null";
		// Polls every 100 ms, up to 100 times (about 10 seconds), and stops early once both have
		// ended; the rows fall due 2 seconds after insert.
		for (int i = 0; i < 100 && ((Number) value(ended)).intValue() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, ((Number) value(ended)).intValue());
		// Row 20 runs process 122 successfully and ends with status 2.
		assertEquals(2, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 20")).intValue());
		// Row 21's procedure is absent from the schema, so the row ends with status 3.
		assertEquals(3, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 21")).intValue());
		// The failure is recorded as a job line with priority 3 under row 21's job and job part.
		assertEquals(3, ((Number) value("select L.PRIORITY from ABSLOGPROCESSJOBLINE L join ABSLOGPROCESSJOBPART P"
				+ " on P.ABSLOGPROCESSJOBPART_ID = L.ABSLOGPROCESSJOBPART_ID join ABSLOGPROCESSJOB J on J.ABSLOGPROCESSJOB_ID = P.ABSLOGPROCESSJOB_ID"
				+ " where J.PLANTPROCESS_ID = 21")).intValue());
	}

	/** A credit card export (process 98) that the plant's gateway setting rules out ends failed, not in progress. */
	@Test
	void creditCardExportRuledOutByTheGatewaySettingEndsFailed() throws Exception {
		// Stores a CREDITCARDGATEWAY value of "1" for plant 1.
		SystemSetting ss = new SystemSetting();
		ss.setPlant(new Plant(1));
		ss.setName("CREDITCARDGATEWAY");
		ss.setValue("1");
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(IPDSystemSetting.class).create(ss);
		} finally {
			AppServer.endNestedSession();
		}
		// Rebuilds the settings cache so the run reads the new setting.
		AppServer.getInstance().buildSystemSettingsList();
		sql("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (98, 'Export credit card transactions Orbital')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (16, 'Y', 1, 98, 0, 60, 1)");
		run(16);
		assertEquals(3, ((Number) value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 16")).intValue());
		// The refused export ends with status 3 and never records a processing server.
		assertNull(value("select PROCESSEDBYAPPSRV_ID from PLANTPROCESS where PLANTPROCESS_ID = 16"));
	}
}
