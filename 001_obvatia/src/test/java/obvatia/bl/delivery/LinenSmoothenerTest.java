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
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;

/**
 * Linen smoothener (job 48): when less is available than the pre-packing notes ask, every line is
 * reduced by the same percentage (weighted by the note's reduce factor) and the notes become
 * packing notes.
 */
class LinenSmoothenerTest {

	private static final String URL = TestServer.dbUrl(LinenSmoothenerTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(LinenSmoothenerTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			PackingNoteGenerationTest.insertRouteWithCustomer(s);
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (910, '10', 'PN')");
			String[][] settings = { { "DEFAULTREDUCEFACTOR", "4" }, { "REDUCEFACTORA", "0.25" }, { "REDUCEFACTORB", "0.5" }, { "REDUCEFACTORC", "0.75" } };
			for (int i = 0; i < settings.length; i++) {
				s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (" + (9200 + i) + ", 1, '" + settings[i][0] + "', '"
						+ settings[i][1] + "')");
			}
			int[][] notes = { { 41, 30 }, { 42, 15 } };
			for (int[] n : notes) {
				s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
						+ " PROCESSBUSINESSUNIT_ID, REDUCEFACTOR) values (" + n[0] + ", 71, 72, 73, date '2026-03-02', " + (4000 + n[0]) + ", 910, 1, 4)");
				s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
						+ " STANDARDAMOUNT, TOBEDELIVEREDAMOUNT) values (" + (n[0] + 100) + ", " + n[0] + ", 10, 20, 0, " + n[1] + ", " + n[1] + ")");
			}
		}
		DeliveryData.startSession("BU1");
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

		Transaction t = Transaction.begin();
		Main.getBean(LinenSmoothenerProcessing.class).reduceQuantitiesForLinenSmoothener(new CallbackObject("smooth-test"), new ArrayList<>(List.of(41L, 42L)), List.of(sheets),
				"test");
		t.end(true);

		// 9 short of 45: 20% off each line
		assertEquals("24 6", text("select TOBEDELIVEREDAMOUNT || ' ' || REDUCEQUANTITY from PACKINGNOTELINE where PACKINGNOTELINE_ID = 141"));
		assertEquals("12 3", text("select TOBEDELIVEREDAMOUNT || ' ' || REDUCEQUANTITY from PACKINGNOTELINE where PACKINGNOTELINE_ID = 142"));
		assertEquals("2", text("select count(*) from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID where S.CODE = '20'"));
	}
}
