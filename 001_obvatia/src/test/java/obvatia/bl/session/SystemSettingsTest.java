/*
 * Starts a test server with one plant and a sequence setting already stored in the database.
 * Settings created through the data layer and then pushed into the server's settings list are read
 * back as int, boolean, char, float and string. A sequence setting hands out its next number only
 * while that number stays within its maximum, and is checked against the table afterwards.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.exceptions.ServerArchipelException;

/**
 * System settings and sequences: a changed setting is read back in its type from the
 * server's cache, and a sequence setting hands out numbers up to its maximum.
 */
class SystemSettingsTest {

	/**
	 * Plant 1 matches the PLANT row inserted when the server starts.
	 */
	private static final Plant PLANT = new Plant(1);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(SystemSettingsTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(SystemSettingsTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')");
			// The sequence stands at 40 with a maximum of 41, so exactly one more number can be
			// handed out.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, MAXVALUE) values (9001, 1, 'NEXTNOTENUMBER', '40', 41)");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	/**
	 * Saves the setting inside a nested server session that is ended in finally even if creation
	 * fails, then updates the server's settings list so the typed getters see the new value.
	 */
	private static void put(String name, String value) throws ServerArchipelException {
		SystemSetting ss = new SystemSetting();
		ss.setPlant(PLANT);
		ss.setName(name);
		ss.setValue(value);
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(IPDSystemSetting.class).create(ss);
		} finally {
			AppServer.endNestedSession();
		}
		AppServer.getInstance().updateSystemSettingsList(ss);
	}

	@Test
	void changedSettingsAreReadInTheirType() throws Exception {
		AppServer as = AppServer.getInstance();
		put("CLEANUPDELIVERYSCANS", "5");
		put("USEROUTES", "true");
		put("SEPARATOR", ";");
		put("VATRATE", "19.5");
		put("EXPORTFOLDER", "/tmp/export");
		assertEquals(5, as.getIntSettingValue(PLANT, "CLEANUPDELIVERYSCANS"));
		assertTrue(as.getBooleanSettingValue(PLANT, "USEROUTES"));
		assertEquals(';', as.getCharSettingValue(PLANT, "SEPARATOR"));
		assertEquals(19.5f, as.getFloatSettingValue(PLANT, "VATRATE"));
		assertEquals("/tmp/export", as.getStringSettingValue(PLANT, "EXPORTFOLDER"));
		assertEquals("5", as.getStringSettingValue(PLANT, "CLEANUPDELIVERYSCANS"));
		// An unknown setting name reads as -1 from the int getter.
		assertEquals(-1, as.getIntSettingValue(PLANT, "NOSUCHSETTING"));
		// a new setting is saved with no maximum of its own
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(SystemSettingsTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select VALUE, MAXVALUE from SYSTEMSETTING where PLANT_ID = 1 and NAME = 'VATRATE'")) {
			rs.next();
			assertEquals("19.5", rs.getString(1));
			assertEquals(Long.MAX_VALUE, rs.getLong(2));
		}
	}

	@Test
	void sequenceSettingStopsAtItsMaximum() throws Exception {
		AppServer as = AppServer.getInstance();
		Transaction t = Transaction.begin();
		try {
			// 40 plus one gives 41, which equals the maximum and is still returned; the next call
			// would pass it and is refused with ServerArchipelException.
			assertEquals(41, as.getSSNextVal(PLANT, "NEXTNOTENUMBER", Locale.ENGLISH));
			assertThrows(ServerArchipelException.class, () -> as.getSSNextVal(PLANT, "NEXTNOTENUMBER", Locale.ENGLISH));
		} finally {
			// end(true) commits, so the new value is visible to the separate JDBC connection
			// below.
			t.end(true);
		}
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(SystemSettingsTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select VALUE from SYSTEMSETTING where SYSTEMSETTING_ID = 9001")) {
			rs.next();
			// The refused call leaves the stored value at 41.
			assertEquals("41", rs.getString(1));
		}
	}
}
