/*
 * Calls ProcessAutomaticSettlement.execute directly, not through the process runner, on route
 * controls that each test inserts. It then reads back ROUTECONTROL, ARTRANSACTION, WEARER,
 * ROUTETRANSACTION and DELIVERYVARIATIONS rows and the log files. Class setup starts the test
 * server and calls BillingData for statuses and a session, and stop ends the nested session before
 * stopping the server. Each test commits its rows before calling execute with an in-memory
 * PlantProcess for plant 1 and a ScheduledProcessLogFile. Every route control starts with
 * RETURNSTATUS 2 and SETTLEMENTSTATUS 1.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessAutomaticSettlement;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.util.ABSFolders;

/**
 * Automatic settlement: a returned route control of the plant is settled in a transaction
 * of its own, its invoice is posted to accounts receivable; once settled, it is not settled again.
 */
class AutomaticSettlementTest {

	/**
	 * Fixed when the class loads, so every query of the class uses this class's database URL.
	 */
	private static final String URL = TestServer.dbUrl(AutomaticSettlementTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(AutomaticSettlementTest.class);
		BillingData.statuses(AutomaticSettlementTest.class);
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Returns the first column as a double, or -1 when no row comes back. A sum over no rows is
	 * SQL NULL, which getDouble reads as 0.
	 */
	private static double number(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			return rs.next() ? rs.getDouble(1) : -1;
		}
	}

	@Test
	void returnedRouteControlIsSettled() throws Exception {
		// The rows are written in an open Transaction and committed by end(true) before the
		// process runs, so that execute finds them.
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// Route 1 has route number 11, which differs from its ID and code; the log check below
		// relies on that. Invoice 5001, from customerWithInvoice, is tied to route control 1000.
		BillingData.sql("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 2, 1)",
				"update INVOICEHEADER set ROUTECONTROL_ID = 1000 where INVOICEHEADER_ID = 5001",
				// the customer's billing info (invoices sent by mail)
				"insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, SENDINVOICEBY) values (130, 100, 1)");
		t.end(true);
		// Built in memory only; no PLANTPROCESS row is inserted for it.
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("AutomaticSettlement", "test", -1, 1);

		Main.getBean(ProcessAutomaticSettlement.class).execute(plantProcess, log);

		// Settlement moves the status from 1 to 3, and the invoice's accounts receivable entries
		// sum to 40.
		assertEquals(3, number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1000"));
		assertEquals(40, number("select sum(AMOUNT) from ARTRANSACTION where INVOICEHEADER_ID = 5001"));
		// the settlement's own log names the route by its number
		try (Stream<Path> logs = Files.list(Path.of(ABSFolders.getInstance().getLogFolder()))) {
			// The newest file whose name starts with CompleteSettlement is chosen by modification
			// time, since the log folder may hold more than one.
			Path settlementLog = logs.filter(p -> p.getFileName().toString().startsWith("CompleteSettlement")).max(Comparator.comparingLong(p -> p.toFile().lastModified())).get();
			// The trailing space keeps route 11 from matching a longer number such as 110.
			assertTrue(Files.readString(settlementLog).contains("Settling route 11 "));
		}

		// the next run leaves the settled route control alone
		ScheduledProcessLogFile log2 = new ScheduledProcessLogFile("AutomaticSettlement", "test" + System.currentTimeMillis(), -1, 1);
		Main.getBean(ProcessAutomaticSettlement.class).execute(plantProcess, log2);
		// No Process route line means route control 1000 was not picked up again, and its status
		// stays 3.
		assertFalse(Files.readString(log2.getFile()).contains("Process route"));
		assertEquals(3, number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1000"));
	}

	/** A wearer quit by the driver (route transaction 301) on a returned route control is quit at its settlement. */
	@Test
	void quitWearerTransactionIsProcessed() throws Exception {
		Transaction t = Transaction.begin();
		// Wearer 3200, active since before the route's driving date, is the subject of route
		// transaction 3300 of type 301 on route control 3000. DATEVALUE2 holds the quit date, the
		// same day as the driving date.
		BillingData.sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID) values (300, 300, 'Spa', 300, 1)",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (3, 'R3', 'East', 13, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (3000, 3, 1, date '2026-03-04', date '2026-03-04', 2, 1)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (3100, 3000, 300, 1, 0)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, DATEACTIVE) values (3200, 300, 1, date '2026-01-01')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (3210, 3200, 1)",
				"insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, FACTORYDESCRIPTION) values (301, 'Quit wearer')",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, STOP_ID, CUSTOMERLINK_ID, ROUTETRANSACTIONTYPE_ID, APPROVALSTATUS, WEARER_ID, DATEVALUE2)"
						+ " values (3300, 3000, 3100, 300, 301, 0, 3200, timestamp '2026-03-04 00:00:00')");
		t.end(true);
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));

		Main.getBean(ProcessAutomaticSettlement.class).execute(plantProcess, new ScheduledProcessLogFile("AutomaticSettlement", "quit" + System.currentTimeMillis(), -1, 1));

		// The route transaction ends with PROCESSSTATUS 2, and the wearer's DATEINACTIVE equals
		// the transaction's DATEVALUE2.
		assertEquals(2, number("select PROCESSSTATUS from ROUTETRANSACTION where ROUTETRANSACTION_ID = 3300"));
		assertEquals(1, number("select count(*) from WEARER where WEARER_ID = 3200 and DATEINACTIVE = date '2026-03-04'"));
	}

	/**
	 * A decrease of 5 pieces for a week (route transaction 308, its quantity entered as 5, reason code with inventory
	 * trigger 3) on a returned route control: a delivery variation of -5 on its delivery date and the reversing one of +5
	 * a week later.
	 */
	@Test
	void decreaseForAWeekIsReversedAtItsEnd() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID) values (400, 400, 'Lodge', 400, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (410, 'Y', 400, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (420, 'Y', 410, 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (430, 420, 440, 441, 442)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE) values (40, 'Rent', 2)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, CREDITED, DOCUMENTTYPE, INVOICETYPE)"
						+ " values (4500, 7400, 400, 400, date '2026-03-02', 1, 0, 1, 1)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE) values (4600, 4500, 40, 0, 0, 0)",
				"insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (450, 'WEEK', 3)",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (4, 'R4', 'West', 14, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (4000, 4, 1, date '2026-03-04', date '2026-03-04', 2, 1)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (4100, 4000, 400, 1, 0)",
				"insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, FACTORYDESCRIPTION) values (308, 'Decrease inventory')",
				"insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, STOP_ID, CUSTOMERLINK_ID, ROUTETRANSACTIONTYPE_ID, APPROVALSTATUS, REASONCODE_ID,"
						+ " NUMBERVALUE1, NUMBERVALUE3, NUMBERVALUE4, NUMBERVALUE5, DATEVALUE1, DATEVALUE2, INVOICEHEADER_ID, INVOICELINE_ID) values (4300, 4000, 4100, 400, 308, 1, 450,"
						+ " 5, 440, 441, 442, timestamp '2026-03-04 00:00:00', timestamp '2026-03-11 00:00:00', 4500, 4600)");
		t.end(true);
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));

		Main.getBean(ProcessAutomaticSettlement.class).execute(plantProcess, new ScheduledProcessLogFile("AutomaticSettlement", "decrease" + System.currentTimeMillis(), -1, 1));

		// The -5 variation falls on DATEVALUE1, the delivery date, and the reversing +5 falls on
		// DATEVALUE2, seven days later. The sums would also cover an amount split over several
		// rows.
		assertEquals(-5, number("select sum(AMOUNT) from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 420 and PRODUCT_ID = 440 and DELIVERYDATE = date '2026-03-04'"));
		assertEquals(5, number("select sum(AMOUNT) from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 420 and PRODUCT_ID = 440 and DELIVERYDATE = date '2026-03-11'"));
	}
}
