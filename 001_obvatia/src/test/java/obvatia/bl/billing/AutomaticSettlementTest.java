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
 * Automatic settlement (job 31): a returned route control of the plant is settled in a transaction
 * of its own, its invoice is posted to accounts receivable; once settled, it is not settled again.
 */
class AutomaticSettlementTest {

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

	private static double number(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			return rs.next() ? rs.getDouble(1) : -1;
		}
	}

	@Test
	void returnedRouteControlIsSettled() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		BillingData.sql("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 2, 1)",
				"update INVOICEHEADER set ROUTECONTROL_ID = 1000 where INVOICEHEADER_ID = 5001",
				// the customer's billing info (invoices sent by mail)
				"insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, SENDINVOICEBY) values (130, 100, 1)");
		t.end(true);
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("AutomaticSettlement", "test", -1, 1);

		Main.getBean(ProcessAutomaticSettlement.class).execute(plantProcess, log);

		assertEquals(3, number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1000"));
		assertEquals(40, number("select sum(AMOUNT) from ARTRANSACTION where INVOICEHEADER_ID = 5001"));
		// the settlement's own log names the route by its number
		try (Stream<Path> logs = Files.list(Path.of(ABSFolders.getInstance().getLogFolder()))) {
			Path settlementLog = logs.filter(p -> p.getFileName().toString().startsWith("CompleteSettlement")).max(Comparator.comparingLong(p -> p.toFile().lastModified())).get();
			assertTrue(Files.readString(settlementLog).contains("Settling route 11 "));
		}

		// the next run leaves the settled route control alone
		ScheduledProcessLogFile log2 = new ScheduledProcessLogFile("AutomaticSettlement", "test" + System.currentTimeMillis(), -1, 1);
		Main.getBean(ProcessAutomaticSettlement.class).execute(plantProcess, log2);
		assertFalse(Files.readString(log2.getFile()).contains("Process route"));
		assertEquals(3, number("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1000"));
	}

	/** A wearer quit by the driver (route transaction 301) on a returned route control is quit at its settlement. */
	@Test
	void quitWearerTransactionIsProcessed() throws Exception {
		Transaction t = Transaction.begin();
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

		assertEquals(2, number("select PROCESSSTATUS from ROUTETRANSACTION where ROUTETRANSACTION_ID = 3300"));
		assertEquals(1, number("select count(*) from WEARER where WEARER_ID = 3200 and DATEINACTIVE = date '2026-03-04'"));
	}
}
