/*
 * Sets up customer 71 on a route control driving today with three open delivery scans, a wearer at
 * delivery point 74 with two filled work orders, and a session of business unit BU1. One test runs
 * process 168 directly on the scans. Others hand a WorkOrderForDeliveryNoteGeneration to
 * DeliveryNoteGenerator inside a Transaction, or ask CustomerMgr for the distribution points of a
 * stop. All results are read afterwards over plain JDBC, and the last two tests insert rows of
 * their own and delete some of them again in finally blocks.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanAndCount;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.dal.Transaction;
import obvatia.util.PropertiesChecked;

/**
 * Garment delivery notes: the scheduled process p168 turns the open delivery scans of the
 * customers on today's route controls into a delivery note, its lines counting the scanned items;
 * a filled work order of a wearer gets a delivery note for its wearer's delivery point.
 */
class GarmentDeliveryNoteTest {

	/**
	 * One database URL per test class, shared by the setup, the queries and the cleanups.
	 */
	private static final String URL = TestServer.dbUrl(GarmentDeliveryNoteTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(GarmentDeliveryNoteTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			PackingNoteGenerationTest.insertRouteWithCustomer(s);
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)");
			s.executeUpdate("update CUSTOMER set CURRENCY_ID = 1 where CUSTOMER_ID = 71");
			// Every generated note is expected with status code 30 of type PN; status 830 also has
			// code 30 but is of type UI.
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '30', 'PN')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (830, '30', 'UI')");
			s.executeUpdate("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION) values (5, 1, 'GAR', 'Garments')");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9300, 1, 'PROCESSSALESDN', '0')");
			// Route control 100 drives today, and stop 101 ties customer 71 to it, so process 168
			// finds the customer on today's route.
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
					+ " values (100, 1, 1, CURRENT_DATE, CURRENT_DATE, 1, 1)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (101, 100, 77, 71, 3, 0)");
			// Three open scans, 81 to 83, each of one piece of product 10 size 20 for customer 71
			// at distribution point 73, in department 5 on route control 100; the process test
			// expects all three on one note with 3 delivered.
			for (long id = 81; id <= 83; id++) {
				s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID,"
						+ " SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, ROUTECONTROL_ID, PLANTDEPARTMENT_ID, SCANTIMESTAMP) values (" + id + ", 1, 71, 73, 10, 20, 0, 100, 5, CURRENT_TIMESTAMP)");
			}
			// a work order of a wearer at the customer's distribution point: two shirts filled
			s.executeUpdate("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DESCRIPTION, DEFAULTVALUE) values (1, 'BOX', 'Box', 'Y')");
			s.executeUpdate("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CODE, CUSTOMER_ID, DESCRIPTION, ACTIVE) values (74, 'RECEPTION', 71, 'Reception', 'Y')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (300, 71, 'Jane Doe', 1)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID, WEARER_ID, SEQUENCENUMBER) values (301, 74, 73, 300, 1)");
			// Work order 310 belongs to the wearer's employment 301, whose delivery point 74 the
			// note is expected to carry.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WEAREREMPLOYMENT_LINK_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, ORIGIN, WORKORDERNUMBER)"
					+ " values (310, 301, 71, 73, 1, 1, 9001)");
			// The line is ordered 2, filled 2 and not uniquely coded, and the note is expected to
			// deliver the filled 2.
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QUANTITYORDERED,"
					+ " QUANTITYFILLED, CODEUNIQUELY) values (311, 310, 10, 20, 0, 2, 2, 'N')");
			// a work order of uniquely coded shirts: two scanned out for it in the unit, one in another unit
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WEAREREMPLOYMENT_LINK_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, ORIGIN, WORKORDERNUMBER)"
					+ " values (320, 301, 71, 73, 1, 1, 9002)");
			// This line is uniquely coded with 3 filled, and the test expects the delivered amount
			// to follow the scans instead.
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QUANTITYORDERED,"
					+ " QUANTITYFILLED, CODEUNIQUELY) values (321, 320, 10, 20, 0, 3, 3, 'Y')");
			// Scans 322 and 323 are in business unit 1 and scan 324 in unit 2; each points to its
			// own unique item, with id plus 10.
			for (long id = 322; id <= 324; id++) {
				s.executeUpdate("insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, WORKORDER_ID, UNIQUEITEM_LINK_ID, PREVIOUSSTAY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID,"
						+ " FINISHINGMETHOD_ID, CHARGEWASHING, SCANTIMESTAMP) values (" + id + ", " + (id == 324 ? 2 : 1) + ", 320, " + (id + 10) + ", 1, 10, 20, 0, 'Y', CURRENT_TIMESTAMP)");
			}
		}
		// Refreshes the cache with the committed rows and opens the session under plant 1 and
		// business unit BU1 for all tests.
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
	void scansOfTodaysRouteBecomeADeliveryNote() throws Exception {
		// Process 168 on plant 1 is built in memory and executed directly, without a PLANTPROCESS
		// row or a scheduled run.
		PlantProcess process = new PlantProcess(168);
		process.setPlant(new Plant(1));
		process.setProcess(new obvatia.bl.applicationaccess.Process(168));
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("GarmentDeliveryNotes", "test", -1, 1);
		Main.getBean(ProcessGenerateGarmentDeliveryNotes.class).execute(process, log);

		// The note is found through scan 81; if the process left that scan without a note, max
		// yields null and the next count finds no scans.
		String note = text("select max(PACKINGNOTE_ID) from DELIVERYSCAN where DELIVERYSCAN_ID = 81");
		assertEquals("3", text("select count(*) from DELIVERYSCAN where PACKINGNOTE_ID = " + note));
		assertEquals("71 73 30", text("select N.CUSTOMER_ID || ' ' || N.DISTRIBUTIONPOINT_ID || ' ' || S.CODE from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID"
				+ " where N.PACKINGNOTE_ID = " + note));
		// Three scans of one piece each add up to 3 delivered of product 10.
		assertEquals("3", text("select sum(DELIVEREDAMOUNT) from PACKINGNOTELINE where PRODUCT_ID = 10 and PACKINGNOTE_ID = " + note));
	}

	@Test
	void filledWorkOrderGetsAProcessedDeliveryNote() throws Exception {
		// Built by hand: work order 310, today from the current time as delivery date, and plant
		// department 5.
		WorkOrderForDeliveryNoteGeneration wopo = new WorkOrderForDeliveryNoteGeneration();
		wopo.setWorkOrder(new WorkOrder(310));
		wopo.setDeliveryDate(new java.sql.Date(System.currentTimeMillis()));
		wopo.setPlantDepartmentID(5);
		Transaction t = Transaction.begin();
		DeliveryNoteGenerator generator = Main.getBean(DeliveryNoteGenerator.class);
		// The generator is initialized, here with empty properties, before each generate call.
		generator.initialize(new PropertiesChecked(new Properties()));
		List<PackingNote> notes = generator.generate(null, wopo);
		t.end(true);

		// A single work order yields exactly one note.
		assertEquals(1, notes.size());
		long note = notes.get(0).getID();
		// Customer 71 and distribution point 73 come from the work order, and delivery point 74
		// from the wearer's employment.
		assertEquals("71 73 74 30", text("select N.CUSTOMER_ID || ' ' || N.DISTRIBUTIONPOINT_ID || ' ' || N.DELIVERYPOINT_ID || ' ' || S.CODE from PACKINGNOTE N"
				+ " join STATUS S on S.STATUS_ID = N.STATUS_ID where N.PACKINGNOTE_ID = " + note));
		assertEquals("2", text("select sum(DELIVEREDAMOUNT) from PACKINGNOTELINE where PRODUCT_ID = 10 and PACKINGNOTE_ID = " + note));
	}

	/** A uniquely coded work order line delivers what was scanned out for the work order in the unit. */
	@Test
	void uniquelyCodedWorkOrderLineDeliversItsScannedItems() throws Exception {
		WorkOrderForDeliveryNoteGeneration wopo = new WorkOrderForDeliveryNoteGeneration();
		wopo.setWorkOrder(new WorkOrder(320));
		wopo.setDeliveryDate(new java.sql.Date(System.currentTimeMillis()));
		wopo.setPlantDepartmentID(5);
		Transaction t = Transaction.begin();
		DeliveryNoteGenerator generator = Main.getBean(DeliveryNoteGenerator.class);
		generator.initialize(new PropertiesChecked(new Properties()));
		List<PackingNote> notes = generator.generate(null, wopo);
		t.end(true);

		// Scans 322 and 323 of unit 1 count and scan 324 of unit 2 does not, giving 2 rather than
		// the 3 filled.
		assertEquals("2", text("select sum(DELIVEREDAMOUNT) from PACKINGNOTELINE where PACKINGNOTE_ID = " + notes.get(0).getID()));
	}

	/** A sales order's delivery note delivers its own sales; another open sales order of the same garment keeps its sales for its own note. */
	@Test
	void salesOrderNoteLeavesTheSalesOfOtherOrdersOpen() throws Exception {
		// Two sales orders, 340 and 350, of origin 6 at the new distribution point 178, each
		// ordering one garment with an open sales history row of status 0.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// a desk that prints and processes delivery notes (the plant processes sales delivery notes)
			s.executeUpdate("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, ACTIVE, DELNOTEPRINTANDPROCESSING) values (9, 'WS9', 'Sales desk', 1, 1)");
			s.executeUpdate("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CODE, CUSTOMER_ID, DESCRIPTION, ACTIVE) values (75, 'SHOP', 71, 'Shop', 'Y')");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, ACTIVE) values (178, 72, 4, 75, 'Y')");
			// The id steps through 340 and 350; each line id is id + 1, each history id is id + 2,
			// and the work order numbers are 9340 and 9350.
			for (int id = 340; id <= 350; id += 10) {
				s.executeUpdate("insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, ORIGIN, WORKORDERNUMBER) values (" + id + ", 71, 178, 1, 6, " + (9000 + id) + ")");
				s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QUANTITYORDERED)"
						+ " values (" + (id + 1) + ", " + id + ", 10, 20, 0, 1)");
				s.executeUpdate("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, WORKORDERLINE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITY, STATUS)"
						+ " values (" + (id + 2) + ", " + (id + 1) + ", 71, 10, 20, 1, 0)");
			}
		}
		// The desk carries only code WS9; the session's own workstation is saved first and put
		// back in finally.
		obvatia.bl.applicationaccess.Workstation desk = new obvatia.bl.applicationaccess.Workstation();
		desk.setCode("WS9");
		obvatia.bl.session.Session session = obvatia.bl.session.AppServer.getCurrentSession();
		obvatia.bl.applicationaccess.Workstation before = session.getWorkstation();
		session.setWorkstation(desk);
		try {
			WorkOrderForDeliveryNoteGeneration wopo = new WorkOrderForDeliveryNoteGeneration();
			// Only order 340 is generated, with origin 6 set on the object as on its row.
			WorkOrder salesOrder = new WorkOrder(340);
			salesOrder.setOrigin(6);
			wopo.setWorkOrder(salesOrder);
			wopo.setDeliveryDate(new java.sql.Date(System.currentTimeMillis()));
			wopo.setPlantDepartmentID(5);
			Transaction t = Transaction.begin();
			DeliveryNoteGenerator generator = Main.getBean(DeliveryNoteGenerator.class);
			generator.initialize(new PropertiesChecked(new Properties()));
			List<PackingNote> notes = generator.generate(null, wopo);
			t.end(true);

			// The one garment of order 340 is delivered.
			assertEquals("1", text("select sum(DELIVEREDAMOUNT) from PACKINGNOTELINE where PACKINGNOTE_ID = " + notes.get(0).getID()));
			// a processed sales note of the sales order (origin 11)
			assertEquals("30 11 340", text("select S.CODE || ' ' || N.ORIGIN || ' ' || N.SALESNOTE_ID from PACKINGNOTE N join STATUS S on S.STATUS_ID = N.STATUS_ID"
					+ " where PACKINGNOTE_ID = " + notes.get(0).getID()));
			// History 342 of the generated order moves to status 1, while 352 of the other order
			// stays at 0.
			assertEquals("1 0", text("select (select STATUS from GARMENTSALESHISTORY where GARMENTSALESHISTORY_ID = 342) || ' '"
					+ " || (select STATUS from GARMENTSALESHISTORY where GARMENTSALESHISTORY_ID = 352) from DUAL"));
		} finally {
			// The workstation is restored before the cleanup, so a failed assertion does not leave
			// the desk on the shared session.
			session.setWorkstation(before);
			try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
				// Distribution point 178 is removed again, though the work orders and sales
				// history rows that name it remain.
				s.executeUpdate("delete from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = 178");
			}
		}
	}

	/**
	 * For the delivery note dialog the distribution points of a stop's delivery point are those linked
	 * to it and those with open delivery scans there on the route control.
	 */
	@Test
	void distributionPointsOfADeliveryPointIncludeThoseWithScansThere() throws Exception {
		// Distribution point 175 is linked to delivery point 74; 176 has no delivery point, but
		// scan 191 on route control 100 places it at 74.
		String[] rows = { "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID, ACTIVE) values (175, 72, 2, 74, 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (176, 72, 3, 'Y')",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, DELIVERYPOINT_LINK_ID, ROUTECONTROL_ID,"
						+ " SCANTIMESTAMP) values (191, 1, 71, 176, 74, 100, CURRENT_TIMESTAMP)" };
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			for (String row : rows) {
				s.executeUpdate(row);
			}
		}
		// The stop carries customer 71 and route control 100, the same ones that scan 191 names.
		Stop stop = new Stop(101);
		stop.setCustomer(new Customer(71));
		stop.setRouteControl(new RouteControl(100));
		ScanAndCount scanAndCount = new ScanAndCount();
		scanAndCount.setStop(stop);
		try {
			// The stop goes in through a mutable ArrayList built from a one-element list.
			DTOGenerateDeliveryNote dto = Main.getBean(CustomerMgr.class).getDistributionPointForCustomerDelPointDelivScan(new ArrayList<>(List.of(scanAndCount)), 1,
					System.currentTimeMillis());

			StringBuilder ids = new StringBuilder();
			// Each entry of the DTO's distribution points is cast to DistributionPointLink to read
			// its id.
			for (Object point : dto.getDistributionPoints()) {
				ids.append(((DistributionPointLink) point).getID()).append(' ');
			}
			// The expected order is 175, linked directly, then 176, found by its scan;
			// distribution point 73 is not among them.
			assertEquals("175 176", ids.toString().trim());
		} finally {
			try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
				// Scan 191 is open on route control 100 for customer 71, like the process test's
				// scans, so it is deleted even when an assertion fails.
				s.executeUpdate("delete from DELIVERYSCAN where DELIVERYSCAN_ID = 191");
				s.executeUpdate("delete from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID in (175, 176)");
			}
		}
	}
}
