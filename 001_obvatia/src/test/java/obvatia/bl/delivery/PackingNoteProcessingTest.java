package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Delivery-note processing and cancellation: a processed note is status 30, its delivered
 * quantity in the delivery history and its shortage a delivery variation; a processed bulk note
 * books what its generated notes ordered and what it delivered; cancelling a note not yet
 * processed gives its delivery variations back (open again, on no note, their rental quantity
 * adjustments removed; a bulk note those of the notes packed on it) and packs its standard delivery again; a note already processed is not
 * processed again nor cancelled; a bulk note processed with a consignment note puts its bin notes on it.
 * The notes processed and cancelled are made by the packing-note generation.
 */
class PackingNoteProcessingTest {

	private static final String URL = TestServer.dbUrl(PackingNoteProcessingTest.class);

	/** The generated notes: one to process (23 February), one to cancel (2 March). */
	private static long processed, cancelled;

	@BeforeAll
	static void start() throws Exception {
		// the settings file names the database (db.code), as a real server's does
		java.util.Properties settings = TestServer.settings(PackingNoteProcessingTest.class);
		settings.setProperty("db.code", "OBV");
		Main.start(settings);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			PackingNoteGenerationTest.insertRouteWithCustomer(s);
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)");
			s.executeUpdate("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = 71");
			s.executeUpdate("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (9, 'FLAT')");
			s.executeUpdate("update PRODUCT set PRODUCTGROUP_ID = 9 where PRODUCT_ID = 10");
			s.executeUpdate("update STANDARDDELIVERY set CORRECTSHORTAGES = 'Y' where STANDARDDELIVERY_ID = 75");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (940, '40', 'PN')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '30', 'PN')");
			// 40 sheets on Mondays, 5 more on Monday 2 March; route controls 100 and 101 drive on Mondays 23 February and 2 March
			PackingNoteGenerationTest.insertStandardDeliveryAndVariation(s, java.sql.Date.valueOf("2026-03-02"));
			for (int i = 0; i < 2; i++) {
				String day = i == 0 ? "2026-02-23" : "2026-03-02";
				s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
						+ " values (" + (100 + i) + ", 1, 1, date '" + day + "', date '" + day + "', 1, 1)");
			}
			// bulk note 43 (3 sheets ordered, 2 delivered in bulk) and the note 44 generated from it (3 ordered)
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN) values (43, 71, 72, 73, date '2026-03-09', 4043, 920, 1, 1, 1)");
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDAMOUNT,"
					+ " VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (143, 43, 10, 20, 0, 3, 0, 3, 2)");
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN, BULKPACKINGNOTE_ID) values (44, 71, 72, 73, date '2026-03-09', 4044, 940, 1, 1, 0, 43)");
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDAMOUNT,"
					+ " VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (144, 44, 10, 20, 0, 3, 0, 3, 0)");
			// and its bin note 49
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN, BULKPACKINGNOTE_ID) values (49, 71, 72, 73, date '2026-03-09', 4049, 930, 1, 1, 7, 43)");
			// bulk delivery note 50 (origin 6) and note 51 packed on it, which took variation 85 of 23 March
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN) values (50, 71, 72, 73, date '2026-03-23', 4050, 920, 1, 1, 6)");
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN, BULKPACKINGNOTE_ID) values (51, 71, 72, 73, date '2026-03-23', 4051, 920, 1, 1, 0, 50)");
			s.executeUpdate("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, AMOUNT, CUSTOMER_ID, DELIVERYDATE, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, FINISHINGMETHOD_ID,"
					+ " PRODUCT_ID, SIZEDEFINITION_ID, PROCESSED, PACKINGNOTE_ID) values (85, 6, 71, date '2026-03-23', 72, 73, 0, 10, 20, 'Y', 51)");
			// the customer's sheets, soiled automatically, delivered by no delivery scheme any more
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AUTOSOIL)"
					+ " values (90, 71, 10, 20, 0, 1)");
			s.executeUpdate("update STANDARDDELIVERYLINE set PRODUCTLISTPERCUSTOMER_ID = 90 where STANDARDDELIVERYLINE_ID = 76");
			// the rental quantity the variation added to the distribution point's product list
			s.executeUpdate("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, ADJUSTMENTDATE, DELIVERYVARIATIONS_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, REMARK)"
					+ " values (80, date '2026-03-02', 79, 74, 5, 'extra')");
			// note 45, processed already
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN) values (45, 71, 72, 73, date '2026-03-16', 4045, 930, 1, 1, 1)");
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDAMOUNT,"
					+ " VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (145, 45, 10, 20, 0, 4, 0, 4, 4)");
			// the department takes its delivery notes by e-mail
			s.executeUpdate("update DEPARTMENT set DELNOTETOEMAIL = 'Y' where DEPARTMENT_ID = 72");
			// notes 47 (open) and 48 (processed) of 6 April with 7 and 4 sheets delivered
			for (long id : new long[] { 47, 48 }) {
				s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID)"
						+ " values (" + id + ", 71, 73, date '2026-04-06', " + (4000 + id) + ", " + (id == 47 ? 920 : 930) + ", 1)");
				s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT)"
						+ " values (" + (id + 100) + ", " + id + ", 10, 20, 0, " + (id == 47 ? 7 : 4) + ")");
			}
		}
		DeliveryData.startSession("BU1");
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		dto.setRouteControls(new ArrayList<>(List.of(new RouteControl(100), new RouteControl(101))));
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn"), dto);
		processed = Long.parseLong(text("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = 100"));
		cancelled = Long.parseLong(text("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = 101"));
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// 39 of the 40 sheets delivered
			s.executeUpdate("update PACKINGNOTELINE set DELIVEREDAMOUNT = 39 where PACKINGNOTE_ID = " + processed);
			// and one the note to be cancelled made, known by its note number in the remark
			s.executeUpdate("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, ADJUSTMENTDATE, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, REMARK)"
					+ " select 81, date '2026-03-02', 74, 2, 'note ' || NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = " + cancelled);
			// and one of another note, whose number holds that note number's digits
			s.executeUpdate("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, ADJUSTMENTDATE, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, REMARK)"
					+ " select 82, date '2026-03-02', 74, 3, 'note 1' || NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = " + cancelled);
			// a gown scanned for that note, and one for an earlier note 46 of the same number and processing unit
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID)"
					+ " select 46, 71, 73, date '2026-02-16', NOTENUMBER, 940, 1 from PACKINGNOTE where PACKINGNOTE_ID = " + cancelled);
			for (int i = 0; i < 2; i++) {
				s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, TIMESTAMP) values (" + (951 + i) + ", 'G" + i + "', 73, current_timestamp)");
				s.executeUpdate("insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, PACKINGNOTE_ID) values (" + (961 + i) + ", " + (951 + i) + ", " + (i == 0 ? cancelled : 46) + ")");
			}
			// pool gown 955 delivered with the note to be processed
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, TIMESTAMP) values (955, 'G955', 1, current_timestamp)");
			s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_LINK_ID, PACKINGNOTE_ID) values (956, 955, " + processed + ")");
		}
	}

	@AfterAll
	static void stop() {
		DeliveryData.stop();
	}

	private static String text(String sql) throws Exception {
		return DeliveryData.text(URL, sql);
	}

	@Test
	void processedNoteBooksItsDeliveredQuantity() throws Exception {
		Transaction t = Transaction.begin();
		Main.getBean(PackingNoteProcessor.class).process(processed, new Plant(1), false, false);
		t.end(true);

		assertEquals("30", text("select S.CODE from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID where N.PACKINGNOTE_ID = " + processed));
		assertEquals("40 39", text("select AMOUNTORDERED || ' ' || AMOUNTDELIVERED from DELIVERYHISTORY where CUSTOMER_ID = 71 and PRODUCT_ID = 10 and DELIVERYDATE = date '2026-02-23'"));
		assertEquals("1", text("select sum(AMOUNT) from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 73 and CAUSENOTE_ID = " + processed + " and PROCESSED = 'N'"));
		assertEquals("2026-02-23", text("select to_char(PLANNEDDELIVERYDATE, 'YYYY-MM-DD') from UNIQUEITEM where UNIQUEITEM_ID = 955"));
		assertEquals("Y", text("select EMAILMAYBESENT from PACKINGNOTE where PACKINGNOTE_ID = " + processed));
	}

	/** A shortage that the shortage carried over from an earlier note covers exactly is booked as a pre-pack shortage. */
	@Test
	void shortageEqualToTheCarriedOverShortageIsBookedAsPrePackShortage() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// note 52 of 13 April: 4 sheets ordered, 1 delivered, 3 short from before
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, STATUS_ID,"
					+ " PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, ORIGIN, SEQUENCENUMBER) values (52, 71, 72, 73, date '2026-04-13', 4052, 920, 1, 1, 1, 1)");
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDAMOUNT,"
					+ " VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, NOCHARGEPREVSHORTAGE) values (152, 52, 10, 20, 0, 4, 0, 4, 1, 3)");
		}
		Transaction t = Transaction.begin();
		Main.getBean(PackingNoteProcessor.class).process(52, new Plant(1), false, false);
		t.end(true);

		assertEquals("3", text("select sum(AMOUNT) from DELIVERYVARIATIONS where CAUSENOTE_ID = 52 and ORIGIN = 1 and SOILCOUNTSUBTYPE = 2"));
	}

	@Test
	void cancelledNoteGivesItsVariationsBack() throws Exception {
		// generation packed the standard delivery last for the note's delivery date
		assertEquals("2026-03-02", text("select to_char(LASTPACKINGDATE, 'YYYY-MM-DD') from STANDARDDELIVERY where STANDARDDELIVERY_ID = 75"));
		Transaction t = Transaction.begin();
		PackingNote pn = Main.getBean(DeliveryService.class).genericLoadInfo(cancelled, PackingNote.class);
		Main.getBean(DeliveryNoteCanceller.class).cancel(null, pn, 940, true);
		t.end(true);

		assertEquals("40", text("select S.CODE from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID where N.PACKINGNOTE_ID = " + cancelled));
		assertEquals("N", text("select PROCESSED from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 79"));
		assertNull(text("select PACKINGNOTE_ID from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 79"));
		assertEquals("0", text("select count(*) from RENTALQTYADJUSTMENT where DELIVERYVARIATIONS_ID = 79"));
		assertEquals("0", text("select count(*) from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = 81"));
		assertEquals("1", text("select count(*) from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = 82"));
		assertEquals("0", text("select AUTOSOIL from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 90"));
		assertNull(text("select LASTPACKINGDATE from STANDARDDELIVERY where STANDARDDELIVERY_ID = 75"));
		// the scans of the note and of its number stay, on no note; their gowns are not delivered and keep their distribution point
		assertEquals("2", text("select count(*) from SCAN where SCAN_ID in (961, 962) and PACKINGNOTE_ID is null"));
		assertEquals("Y 73", text("select NOTDELIVERED || ' ' || DISTRIBUTIONPOINT_ID from UNIQUEITEM where UNIQUEITEM_ID = 952"));

		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		dto.setRouteControls(new ArrayList<>(List.of(new RouteControl(101))));
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn2"), dto);
		// generated again: the standard delivery packed again, with the variation given back
		assertEquals("40", text("select L.STANDARDAMOUNT from PACKINGNOTELINE L join PACKINGNOTE N on N.PACKINGNOTE_ID = L.PACKINGNOTE_ID"
				+ " where N.ROUTECONTROL_ID = 101 and N.PACKINGNOTE_ID <> " + cancelled));
	}

	/** Cancelling a bulk delivery note gives back the variations its notes took. */
	@Test
	void cancelledBulkNoteGivesItsNotesVariationsBack() throws Exception {
		Transaction t = Transaction.begin();
		PackingNote pn = Main.getBean(DeliveryService.class).genericLoadInfo(50, PackingNote.class);
		Main.getBean(DeliveryNoteCanceller.class).cancel(null, pn, 940, true);
		t.end(true);

		assertEquals("N", text("select PROCESSED from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 85"));
		assertNull(text("select PACKINGNOTE_ID from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 85"));
	}

	/**
	 * The overuse check counts what the notes of the status (processed) delivered to the distribution point in the period;
	 * the settlement's correction notes take the unit's next delivery note numbers.
	 */
	@Test
	void totalDeliveredCountsNotesOfTheStatusAndCorrectionNotesGetNewNumbers() throws Exception {
		Transaction t = Transaction.begin();
		java.sql.Date day = java.sql.Date.valueOf("2026-04-06");
		assertEquals(4, Main.getBean(obvatia.dal.delivery.IPDPackingNoteLine.class).getTotalDelivered(73, 10, 20, 0, day, day, 930));
		obvatia.dal.delivery.IPDPackingNote pdPackingNote = Main.getBean(obvatia.dal.delivery.IPDPackingNote.class);
		int first = pdPackingNote.getNoteNumber("BU1");
		assertEquals(first + 1, pdPackingNote.getNoteNumber("BU1"));
		t.end(true);
	}

	@Test
	void processedNoteIsRefused() throws Exception {
		Transaction t = Transaction.begin();
		try {
			assertThrows(ServerArchipelException.class, () -> Main.getBean(PackingNoteProcessor.class).process(45, new Plant(1), false, false));
			// nor cancelled
			PackingNote pn = Main.getBean(DeliveryService.class).genericLoadInfo(45, PackingNote.class);
			assertThrows(ServerArchipelException.class, () -> Main.getBean(DeliveryNoteCanceller.class).cancel(null, pn, 940, true));
		} finally {
			t.end(false);
		}
		assertEquals("0", text("select count(*) from DELIVERYHISTORY where DELIVERYDATE = date '2026-03-16'"));
	}

	@Test
	void processedBulkNoteBooksOrderedAndDeliveredQuantities() throws Exception {
		Transaction t = Transaction.begin();
		ConsignmentNote cn = Main.getBean(PackingNoteProcessor.class).processBulk(43, true);
		t.end(true);

		assertEquals("30", text("select S.CODE from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID where N.PACKINGNOTE_ID = 43"));
		assertEquals("3 2", text("select sum(AMOUNTORDERED) || ' ' || sum(AMOUNTDELIVERED) from DELIVERYHISTORY where CUSTOMER_ID = 71 and DELIVERYDATE = date '2026-03-09'"));
		// the consignment note of the bulk note's customer holds its bin note
		assertEquals("71 " + cn.getID(), text("select C.CUSTOMER_ID || ' ' || N.CONSIGNMENTNOTE_ID from CONSIGNMENTNOTE C, PACKINGNOTE N"
				+ " where C.CONSIGNMENTNOTE_ID = " + cn.getID() + " and N.PACKINGNOTE_ID = 49"));
	}
}
