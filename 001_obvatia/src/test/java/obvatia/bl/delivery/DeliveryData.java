package obvatia.bl.delivery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import obvatia.TestServer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

/**
 * Test session and queries of the delivery tests (also used by those of obvatia.bl.scan).
 */
public final class DeliveryData {

	/**
	 * Only static helpers; no instances.
	 */
	private DeliveryData() {
	}

	/** Reads the committed test data into the server's cache and runs the rest of the test under a session of plant 1, business unit 1 (with the code, if any). */
	public static void startSession(String buCode) throws Exception {
		AppServer.getInstance().updateServerCacheAndProcess();
		Plant plant = new Plant(1);
		Session session = AppServer.getInstance().createDummySession(plant);
		BusinessUnit bu = new BusinessUnit(1);
		// Without a code the business unit is left with no code set.
		if (buCode != null) {
			bu.setCode(buCode);
		}
		// The session and its business unit share one Plant object.
		bu.setPlant(plant);
		session.setBusinessUnit(bu);
		AppServer.startNestedSession(session);
	}

	/** Ends the session and stops the server. */
	public static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/** The first column of the first row of the query on the database, or null without a row. */
	public static String text(String url, String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
