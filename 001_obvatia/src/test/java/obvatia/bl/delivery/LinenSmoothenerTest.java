package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.util.ABSDateUtils;

/**
 * Linen smoothener: when less is available than the pre-packing notes ask, every line is
 * reduced by the same percentage (weighted by the note's reduce factor, the linen reduce factor of
 * its customer) and the notes become packing notes.
 */
class LinenSmoothenerTest {

	private static final String URL = TestServer.dbUrl(LinenSmoothenerTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(LinenSmoothenerTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			PackingNoteGenerationTest.insertRouteWithCustomer(s);
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (910, '10', 'PN')");
			// The customer's linen reduce factor 4 equals DEFAULTREDUCEFACTOR, so both notes carry
			// the same weight and get the same percentage.
			s.executeUpdate("update CUSTOMER set LINENREDUCEFACTOR = 4 where CUSTOMER_ID = 71");
			// Only the values shown are set for plant 1; ids 9200 to 9203.
			String[][] settings = { { "DEFAULTREDUCEFACTOR", "4" }, { "REDUCEFACTORA", "0.25" }, { "REDUCEFACTORB", "0.5" }, { "REDUCEFACTORC", "0.75" } };
			for (int i = 0; i < settings.length; i++) {
				s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (" + (9200 + i) + ", 1, '" + settings[i][0] + "', '"
						+ settings[i][1] + "')");
			}
			// 30 sheets on Mondays, 15 on Tuesdays; route controls 100 and 101 drive on Monday 2 and Tuesday 3 March
			int[][] days = { { 2, 30 }, { 3, 15 } };
			for (int i = 0; i < 2; i++) {
				// The date is built by string concatenation, which works only for single-digit
				// days.
				java.sql.Date day = java.sql.Date.valueOf("2026-03-0" + days[i][0]);
				// The day id comes from the ABS day of the driving date, so each route control's
				// note gets its own day's amount (30 or 15).
				s.executeUpdate("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (" + (78 + i) + ", 76, "
						+ ABSDateUtils.getABSDayOfWeek(day) + ", " + days[i][1] + ")");
				s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
						+ " values (" + (100 + i) + ", 1, 1, date '" + day + "', date '" + day + "', 1, 1)");
			}
		}
		DeliveryData.startSession("BU1");
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		dto.setRouteControls(new ArrayList<>(List.of(new RouteControl(100), new RouteControl(101))));
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// Pre-packing notes get status code 10 (STATUS 910); the test checks that there are two of
		// them.
		dto.setGeneratePrePackingNotes(true);
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pre-pn"), dto);
	}

	@AfterAll
	static void stop() {
		DeliveryData.stop();
	}

	private static String text(String sql) throws Exception {
		return DeliveryData.text(URL, sql);
	}

	@Test
	void shortageIsSpreadOverTheLines() throws Exception {
		DTOLinenSmoothenerQuantities sheets = new DTOLinenSmoothenerQuantities();
		sheets.setProductID(10);
		sheets.setSizeID(20);
		sheets.setProductCode("SHEET");
		sheets.setQtyToDeliver(45);
		sheets.setQtyAvailable(36);

		// the notes generated as the caller's DTO asks: pre-packing notes
		assertEquals("2", text("select count(*) from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID where S.CODE = '10'"));
		// Each route control is expected to have exactly one note; a second row would break the
		// parse.
		long monday = Long.parseLong(text("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = 100"));
		long tuesday = Long.parseLong(text("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = 101"));
		// a route control of another route whose id is that of the Monday note, being packed (2)
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// This row uses the note id as a route control id and has packing status 2. It must
			// stay 2, which shows the packing status is worked out from the notes' own route
			// controls.
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, PACKINGSTATUS) values (" + monday + ", 2, 1, date '2026-03-09', 2)");
		}
		Transaction t = Transaction.begin();
		// The list holds note ids, not route control ids.
		Main.getBean(LinenSmoothenerProcessing.class).reduceQuantitiesForLinenSmoothener(new CallbackObject("smooth-test"), new ArrayList<>(List.of(monday, tuesday)),
				List.of(sheets), "test");
		t.end(true);

		// 9 short of 45: 20% off each line
		assertEquals("24 6", text("select TOBEDELIVEREDAMOUNT || ' ' || REDUCEQUANTITY from PACKINGNOTELINE where PACKINGNOTE_ID = " + monday));
		assertEquals("12 3", text("select TOBEDELIVEREDAMOUNT || ' ' || REDUCEQUANTITY from PACKINGNOTELINE where PACKINGNOTE_ID = " + tuesday));
		// Code 20 is STATUS 920 from the shared fixture; both notes move from 10 to 20.
		assertEquals("2", text("select count(*) from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID where S.CODE = '20'"));
		// the packing status is worked out again for the notes' route controls, not for a route control of a note's id
		assertEquals("2", text("select PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = " + monday));
	}
}
