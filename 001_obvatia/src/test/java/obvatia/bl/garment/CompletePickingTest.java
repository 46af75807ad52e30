package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Completing the picking of a work order's pick list picks what is left to pick, except on
 * a line picked with differences; completing an emptied list closes it.
 */
class CompletePickingTest {

	private static final String URL = TestServer.dbUrl(CompletePickingTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CompletePickingTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, STATUS, STOCKROOM_ID) values (61, '61', 0, 40)");
			s.executeUpdate("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, WORKORDERLINE_ID, QTYTOPICK, QTYPICKED) values (62, 61, 97, 3, 1)");
			s.executeUpdate("insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, STATUS, STOCKROOM_ID) values (66, '66', 0, 40)");
			s.executeUpdate("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION) values (5, 'WS5', 'Desk five')");
			s.executeUpdate("insert into PICKLISTLINELOCATION (PICKLISTLINELOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED)"
					+ " values (63, 62, 42, 3, 1)");
			s.executeUpdate("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, WORKORDERLINE_ID, QTYTOPICK, QTYPICKED, PICKWITHDIFF)"
					+ " values (64, 61, 98, 2, 0, 'Y')");
			s.executeUpdate("insert into PICKLISTLINELOCATION (PICKLISTLINELOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED)"
					+ " values (65, 64, 42, 2, 0)");
		}
		// The dummy session has plant 1 but, unlike GarmentData.session(), no business unit and no
		// cache refresh.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	/**
	 * Goes through GarmentData.value, so a query that finds no row yields -99 rather than failing.
	 */
	private static long value(String sql) throws Exception {
		return GarmentData.value(URL, sql);
	}

	@Test
	void completePickingLeavesLinesPickedWithDifferencesToTheUser() throws Exception {
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		Transaction t = Transaction.begin();
		mgr.processCompletePicking(61, 0, 0, false);
		t.end(true);
		assertEquals(3, value("select QTYPICKED from PICKLISTLINELOCATION where PICKLISTLINELOCATION_ID = 63"));
		assertEquals(3, value("select QTYPICKED from PICKLISTLINE where PICKLISTLINE_ID = 62"));
		assertEquals(0, value("select QTYPICKED from PICKLISTLINE where PICKLISTLINE_ID = 64"));
		assertEquals(0, value("select STATUS from PICKLIST where PICKLIST_ID = 61"));

		t = Transaction.begin();
		// A second completion with -1 in place of 0 is what moves the list to STATUS_PICKED. Each
		// call gets its own transaction, ended with true before the database is read.
		mgr.processCompletePicking(61, -1, 0, false);
		t.end(true);
		assertEquals(PickListGenerator.STATUS_PICKED, value("select STATUS from PICKLIST where PICKLIST_ID = 61"));
	}

	/** A free pick list is claimed by the session's workstation; another workstation is then refused. */
	@Test
	void pickListIsLockedForTheWorkstation() throws Exception {
		StockRoomMgr mgr = Main.getBean(StockRoomMgr.class);
		// The workstation is set on the current session object itself, so it stays there for
		// whatever runs later under the same session.
		AppServer.getCurrentSession().setWorkstation(new obvatia.bl.applicationaccess.Workstation(5));
		Transaction t = Transaction.begin();
		mgr.lockPickListForWorkStation(66);
		t.end(true);
		assertEquals(5, value("select INPROCESSATWORKSTATION_ID from PICKLIST where PICKLIST_ID = 66"));
		AppServer.getCurrentSession().setWorkstation(new obvatia.bl.applicationaccess.Workstation(6));
		t = Transaction.begin();
		try {
			// Once workstation 5 holds the list, a claim from workstation 6 must throw, and its
			// message must name the holder as its code and description joined by a space.
			Exception e = org.junit.jupiter.api.Assertions.assertThrows(obvatia.exceptions.ServerArchipelException.class, () -> mgr.lockPickListForWorkStation(66));
			org.junit.jupiter.api.Assertions.assertTrue(e.getMessage().contains("WS5 Desk five"), e.getMessage());
		} finally {
			// Ended with false in a finally block, so the refused claim's transaction is closed
			// whether or not the assertions pass.
			t.end(false);
		}
	}
}
