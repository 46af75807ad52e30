package obvatia.bl.garment;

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
 * Test session and queries of the garment tests (also used by those of obvatia.bl.wof and obvatia.dal.garment).
 */
public final class GarmentData {

	private GarmentData() {
	}

	/** Reads the committed test data into the server's cache and returns a session of plant 1, business unit 1 (not started yet). */
	public static Session session() throws Exception {
		// The cache is reloaded first so that rows the test inserted through its own connection
		// are visible to the session's plant and business unit.
		AppServer.getInstance().updateServerCacheAndProcess();
		Plant plant = new Plant(1);
		Session session = AppServer.getInstance().createDummySession(plant);
		BusinessUnit bu = new BusinessUnit(1);
		// The business unit gets the same plant object that the session was created with.
		bu.setPlant(plant);
		session.setBusinessUnit(bu);
		return session;
	}

	/** Runs the rest of the test under {@link #session()}. */
	public static void startSession() throws Exception {
		AppServer.startNestedSession(session());
	}

	/** Ends the session and stops the server. */
	public static void stop() {
		// The nested session is ended before the server stops.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/** The number in the first column of the first row of the query on the database, or -99 without a row. */
	public static long value(String url, String sql) throws Exception {
		// Each call opens its own connection, so it sees only what the server has committed.
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// -99 marks a missing row; a SQL NULL in the first column reads as 0 through getLong.
			return rs.next() ? rs.getLong(1) : -99;
		}
	}

	/** The first column of the first row of the query on the database, or null without a row. */
	public static String text(String url, String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
