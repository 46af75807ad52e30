/*
 * Drives one US route through three jobs against a single test database. Process 171 generates the
 * route control for 2026-03-09 from settled route control 900 of 2026-03-02. The packing note
 * generator then packs it, and the direct invoice generator invoices the delivery. After the route
 * control is marked returned, process 161 settles it. The helper text reads single values back
 * over JDBC between the steps. The route control id found after the first step ties the later
 * queries and calls to that one route day.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.DTOGeneratePackingNote;
import obvatia.bl.delivery.PackingNoteGenerationRSC;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSDateUtils;

/**
 * A US route day across its jobs, each through its own entry point: the route control generated
 * from last week's settled one (p171) gets its packing note and, with settlement
 * active, its direct invoice waits unsettled for the route's settlement (p161),
 * which posts it to accounts receivable.
 */
class RouteDayUSTest {

	private static final String URL = TestServer.dbUrl(RouteDayUSTest.class);

	/**
	 * Returns the first column of the first row as a string, or null when the query has no rows;
	 * it opens its own connection on each call.
	 */
	private static String text(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(RouteDayUSTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("create sequence SEQ_CONSIGNMENT_BU1 start with 5001");
			s.executeUpdate("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (1, 'LINEN')");
			// Turnover group LINEN is put on the wash line type from InvoicingData.
			s.executeUpdate("update INVOICELINETYPE set TURNOVERGROUP_ID = 1 where INVOICELINETYPE_ID = 2");
			// Transaction type INV, debit, is inserted for the accounts receivable posting checked
			// at the end.
			s.executeUpdate("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (1, 'INV', 'D', 1)");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'PN')");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'AUTOGENERATEROUTECONTROL', '5')");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'SETTLEMENTACTIVE', 'true')");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (161, 'Automatic settlement'), (171, 'Generate route controls')");
			// Plant process 20 runs the settlement, process 161; plant process 21 below generates
			// route controls, process 171.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 161, 0, 60, 1)");
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 171, 0, 1440, 1)");
			// 10 of the customer's product delivered to its distribution point 82 on Mondays, on route 1
			s.executeUpdate("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
					+ " values (74, 82, 11, 12, 13)");
			s.executeUpdate("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (75, 82, 1)");
			s.executeUpdate("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (76, 75, 74)");
			// The day id is taken from 2026-03-09, a Monday, so the standard amount of 10 falls on
			// the generated route day.
			s.executeUpdate("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (78, 76, "
					+ ABSDateUtils.getABSDayOfWeek(java.sql.Date.valueOf("2026-03-09")) + ", 10)");
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)");
			// The route stop has been active since 2020, so it covers both route days.
			s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, SORTSEQUENCE, DATEACTIVE) values (31, 1, 701, 1, 1, date '2020-01-01')");
			// last week's route control, settled
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS, PACKINGSTATUS,"
					+ " INVOICESGENSTATUS) values (900, 1, 1, date '2026-03-02', date '2026-03-02', 2, 3, 4, 3)");
		}
		// Called after the inserts, so the server's cache and processes are updated with the
		// settings and plant processes in the table.
		AppServer.getInstance().updateServerCacheAndProcess();
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void routeInvoiceIsPostedAtTheRoutesSettlement() throws Exception {
		// When no route control for 2026-03-09 exists, text returns null and parseLong throws, so
		// the test fails here.
		TestServer.runPlantProcess(21);
		long rc = Long.parseLong(text("select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = 1 and DRIVINGDATE = date '2026-03-09'"));
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		dto.setRouteControls(new ArrayList<>(List.of(new RouteControl(rc))));
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn"), dto);
		// packed and delivered in full
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Every packing note line is updated, and only this route's note exists at that point.
			s.executeUpdate("update PACKINGNOTELINE set DELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT");
		}
		Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(rc)), new InvoiceParametersForDirectDTO());
		// Status code '1' is the first of the invoice statuses from InvoicingData.
		assertEquals("1", text("select S.CODE from INVOICEHEADER IH join STATUS S on S.STATUS_ID = IH.STATUS_ID where IH.ROUTECONTROL_ID = " + rc));
		// the route is back
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// RETURNSTATUS 2 is the value settled route control 900 carries.
			s.executeUpdate("update ROUTECONTROL set RETURNSTATUS = 2 where ROUTECONTROL_ID = " + rc);
		}

		TestServer.runPlantProcess(20);

		// SETTLEMENTSTATUS 3 is the value settled route control 900 carries.
		assertEquals("3", text("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = " + rc));
		// the cash customer's debit, paid by the route's payment applied to it in full, is closed
		assertEquals("15.0 N", text("select AR.AMOUNT || ' ' || AR.ISOPEN_YN from ARTRANSACTION AR join INVOICEHEADER IH on IH.INVOICEHEADER_ID = AR.INVOICEHEADER_ID"
				+ " where AR.DEBITCREDIT = 'D' and IH.ROUTECONTROL_ID = " + rc));
	}
}
