/*
 * Sets up a hotel customer with one distribution point on route 11. It adds a standard delivery of
 * 40 sheets for tomorrow's weekday, an open variation of 5 for tomorrow and two route controls,
 * then calls PackingNoteGenerationRSC.generatePackingNotes and checks the rows it leaves behind
 * with SQL. All tests share the database filled once in start, so route controls 100 and 101 and
 * their notes persist from one test to the next. insertRouteWithCustomer and
 * insertStandardDeliveryAndVariation are package-level, and the other delivery tests build on the
 * same base data through them.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSDateUtils;

/**
 * Packing-note generation: for a route control, each customer on the route gets a
 * packing note per distribution point with its standard delivery of the driving day plus the
 * open delivery variations; the stop is made and the variations are marked processed.
 */
class PackingNoteGenerationTest {

	/**
	 * Database URL derived from this class, the same class TestServer.start is given below.
	 */
	private static final String URL = TestServer.dbUrl(PackingNoteGenerationTest.class);

	/** Sets up a customer with one distribution point on route 11 and returns the route control's driving day. */
	static void insertRouteWithCustomer(Statement s) throws Exception {
		s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
		s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
		s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'PN')");
		s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (71, 5001, 'Hotel', 1)");
		s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (72, 71, 1, 'Rooms', 'Y')");
		s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (73, 72, 1, 'Floor 1', 'Y')");
		s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (10, 'SHEET')");
		s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'STD')");
		// Product list row 74 ties product 10, size 20 and finishing method 0 to distribution
		// point 73; the variation and the note-line assertions use the same three keys.
		s.executeUpdate("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (74, 73, 10, 20, 0)");
		s.executeUpdate("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (75, 73, 1)");
		s.executeUpdate("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (76, 75, 74)");
		// Route number 11 is what the route document test finds in its exported file names; the
		// route stop below gives customer 71 stop number 3, which the generated note carries.
		s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID, PUTUPREPORTPERROUTE, PUTUPREPORTPERROUTESTOP) values (1, 'R1', 'North', 11, 1, 'Y', 1)");
		s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, SORTSEQUENCE, DATEACTIVE) values (77, 1, 71, 3, 1, date '2020-01-01')");
	}

	/** 40 sheets a delivery on the ABS day of the date; a variation of +5 for the date. */
	static void insertStandardDeliveryAndVariation(Statement s, java.sql.Date date) throws Exception {
		// DAY_ID is the ABS weekday of the given date, so the 40 sheets apply to every date on
		// that weekday, not just this one; route controls a week apart pack the same standard
		// amount.
		s.executeUpdate("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (78, 76, "
				+ ABSDateUtils.getABSDayOfWeek(date) + ", 40)");
		// The variation is bound to the exact date and starts unprocessed ('N'); generation adds
		// its 5 to the standard 40, giving 45 to be delivered, and sets PROCESSED to 'Y'.
		s.executeUpdate("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, AMOUNT, CUSTOMER_ID, DELIVERYDATE, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, FINISHINGMETHOD_ID,"
				+ " PRODUCT_ID, SIZEDEFINITION_ID, PROCESSED) values (79, 5, 71, date '" + date + "', 72, 73, 0, 10, 20, 'N')");
	}

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PackingNoteGenerationTest.class);
		// Tomorrow, so the weekday amount and the variation both fall on route control 100's
		// driving day.
		java.sql.Date driving = java.sql.Date.valueOf(java.time.LocalDate.now().plusDays(1));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			insertRouteWithCustomer(s);
			insertStandardDeliveryAndVariation(s, driving);
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
					+ " values (100, 1, 1, date '" + driving + "', date '" + driving + "', 1, 1)");
			// Route control 101 drives seven days later, on the same weekday so the standard
			// amount would match, but with INVOICESGENSTATUS 3; the second test expects no notes
			// from it, so only that status keeps it out.
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
					+ " values (101, 1, 1, date '" + driving.toLocalDate().plusDays(7) + "', date '" + driving.toLocalDate().plusDays(7) + "', 3, 1)");
		}
		// The session starts after the data is in; its current business unit is what the tests
		// hand over as processing unit.
		DeliveryData.startSession("BU1");
	}

	@AfterAll
	static void stop() {
		DeliveryData.stop();
	}

	private static String text(String sql) throws Exception {
		// Returns the query's single value as a string, which is why counts and concatenations are
		// compared to text such as "1" or "40 5 45".
		return DeliveryData.text(URL, sql);
	}

	@Test
	void routeControlGetsAPackingNoteWithStandardDeliveryAndVariation() throws Exception {
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		ArrayList<RouteControl> rcs = new ArrayList<>();
		rcs.add(new RouteControl(100));
		dto.setRouteControls(rcs);
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// A department code range from a space to ZZZZZZ; the other two tests leave the range
		// unset.
		dto.setMinPackingDepartmentCode(" ");
		dto.setMaxPackingDepartmentCode("ZZZZZZ");

		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn-test"), dto);

		// Exactly one note for route control 100 at distribution point 73, carrying stop number 3
		// from the route stop and sequence number 1.
		assertEquals("1", text("select count(*) from PACKINGNOTE where ROUTECONTROL_ID = 100 and ROUTE_ID = 1 and DISTRIBUTIONPOINT_ID = 73 and STOPNUMBER = 3 and SEQUENCENUMBER = 1"));
		// Standard 40 plus variation 5 gives 45 to be delivered.
		assertEquals("40 5 45", text("select STANDARDAMOUNT || ' ' || VARIATIONAMOUNT || ' ' || TOBEDELIVEREDAMOUNT from PACKINGNOTELINE L"
				+ " join PACKINGNOTE N on N.PACKINGNOTE_ID = L.PACKINGNOTE_ID where N.ROUTECONTROL_ID = 100 and L.PRODUCT_ID = 10"));
		assertEquals("Y", text("select PROCESSED from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 79"));
		// Generation also makes the stop for the customer on the route control.
		assertEquals("1", text("select count(*) from STOP where ROUTECONTROL_ID = 100 and CUSTOMER_ID = 71"));

		// generated a second time: still one note, one stop
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn-test-again"), dto);
		// Both counts come from one query, so a second note or a second stop would show as "2 1"
		// or "1 2".
		assertEquals("1 1", text("select count(*) || ' ' || (select count(*) from STOP where ROUTECONTROL_ID = 100) from PACKINGNOTE where ROUTECONTROL_ID = 100"));
	}

	@Test
	void routeControlWithInvoicesGeneratedGetsNoPackingNotes() throws Exception {
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		ArrayList<RouteControl> rcs = new ArrayList<>();
		rcs.add(new RouteControl(101));
		dto.setRouteControls(rcs);
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());

		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn-test-2"), dto);

		// No note and no stop for route control 101, even though its weekday has a standard
		// delivery.
		assertEquals("0", text("select count(*) from PACKINGNOTE where ROUTECONTROL_ID = 101"));
		assertEquals("0", text("select count(*) from STOP where ROUTECONTROL_ID = 101"));
	}

	/** Generating for a processing unit other than the session's frees that unit's note number sequence again. */
	@Test
	void generationForAnotherProcessingUnitFreesItsSequence() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Unit BU2 exists only from this test on; it shares plant 1 with BU1.
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'BU2', 'Second unit', 1)");
		}
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		ArrayList<RouteControl> rcs = new ArrayList<>();
		rcs.add(new RouteControl(101));
		dto.setRouteControls(rcs);
		obvatia.bl.plant.BusinessUnit bu2 = new obvatia.bl.plant.BusinessUnit(2);
		dto.setProcessingBusinessUnit(bu2);

		// Route control 101 is the one the previous test shows yields no notes; the assertion only
		// checks that the run for unit 2 leaves its SEQ_DELIVERYNOTE sequence unlocked afterwards.
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn-test-bu2"), dto);

		assertFalse(obvatia.bl.plant.PlantService.isBUSequenceLocked(bu2, "SEQ_DELIVERYNOTE"));
	}
}
