package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The database functions and procedures the server part's SQL calls, registered in the schema
 * (10_server.sql) as Java aliases: GETROUTESTOPCODE, WO_OUTOFSERVICE_CONTACT and
 * ORACLETELESERVICESCLEANINGDATA.
 */
public final class ServerDatabaseFunctions {

	/**
	 * Only static methods; the schema calls them as Java aliases, so the class is never
	 * instantiated.
	 */
	private ServerDatabaseFunctions() {
	}

	/** The code of a route stop: its route's code and the stop's number on the route. */
	public static String getRouteStopCode(Connection con, Long routeStopId) throws SQLException {
		// A null stop gives a null code without a query.
		if (routeStopId == null) {
			return null;
		}
		// The stop's number is its rank by ID among its route's stops. For example, stops 5, 9 and
		// 12 on route R1 give stop 12 the code "R1-3". Removing a stop renumbers the stops after
		// it.
		try (PreparedStatement stmt = con.prepareStatement("select R.ROUTECODE, (select count(*) from ROUTESTOP X where X.ROUTE_ID = RS.ROUTE_ID "
				+ "and X.ROUTESTOP_ID <= RS.ROUTESTOP_ID) from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID where RS.ROUTESTOP_ID = ?")) {
			stmt.setLong(1, routeStopId);
			try (ResultSet rs = stmt.executeQuery()) {
				// An unknown stop ID gives null.
				return rs.next() ? rs.getString(1) + "-" + rs.getLong(2) : null;
			}
		}
	}

	/**
	 * Opens a contact for a work order that was put out of service: the customer's contact of the
	 * default category and cause, with the next call number of the business unit.
	 */
	public static void woOutOfServiceContact(Connection con, long businessUnitId, long workOrderId, long customerId, long systemUserId)
			throws SQLException {
		long id;
		// The key comes from CONTACT_SEQ before the insert, so the row's ID is fixed first.
		try (PreparedStatement stmt = con.prepareStatement("select CONTACT_SEQ.nextval from dual"); ResultSet rs = stmt.executeQuery()) {
			rs.next();
			id = rs.getLong(1);
		}
		// The call number is the unit's highest plus one, so a unit's first contact gets 1.
		// Category and cause are the lowest-ID defaults, or null if none is flagged.
		try (PreparedStatement stmt = con.prepareStatement("insert into CONTACT (CONTACT_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, CALLNUMBER, STATUS, "
				+ "TITLE, CONTACTCATEGORY_ID, CONTACTCAUSE_ID, NEWDATE, CREATEDBYUSER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, "
				+ "(select nvl(max(CALLNUMBER), 0) + 1 from CONTACT where BUSINESSUNIT_ID = ?), 1, ?, "
				+ "(select min(CONTACTCATEGORY_ID) from CONTACTCATEGORY where DEFAULTCONTACTCATEGORY = 1), "
				+ "(select min(CONTACTCAUSE_ID) from CONTACTCAUSE where DEFAULTCAUSE = 1), systimestamp, ?, ?, systimestamp)")) {
			// The order must follow the placeholders. The business unit is bound twice, for the
			// column and for the call number subquery. The user fills both CREATEDBYUSER_ID and
			// SYSTEMUSER_ID.
			int i = 1;
			stmt.setLong(i++, id);
			stmt.setLong(i++, businessUnitId);
			stmt.setLong(i++, customerId);
			stmt.setLong(i++, businessUnitId);
			stmt.setString(i++, "Work order " + workOrderId + " out of service");
			stmt.setLong(i++, systemUserId);
			stmt.setLong(i, systemUserId);
			stmt.executeUpdate();
		}
	}

	/**
	 * Fills the cleaned note details of the imported service desk requests: the text before the
	 * quoted earlier mails.
	 */
	public static void cleanTeleservicesData(Connection con) throws SQLException {
		// Only rows with a clean column still null are read. Both clean columns are rewritten from
		// their source.
		try (PreparedStatement select = con.prepareStatement("select INCIDENT_ID, SR_NOTE_DETAILS1, SR_NOTE_DETAILS2 from TELESERVICESIMPORT "
				+ "where SR_NOTE_DETAILS1_CLEAN is null or SR_NOTE_DETAILS2_CLEAN is null");
				PreparedStatement update = con.prepareStatement("update TELESERVICESIMPORT set SR_NOTE_DETAILS1_CLEAN = ?, SR_NOTE_DETAILS2_CLEAN = ? "
						+ "where INCIDENT_ID = ?");
				ResultSet rs = select.executeQuery()) {
			while (rs.next()) {
				update.setString(1, clean(rs.getString(2)));
				update.setString(2, clean(rs.getString(3)));
				update.setLong(3, rs.getLong(1));
				update.executeUpdate();
			}
		}
	}

	/**
	 * A null text gives "". Lines end at LF or CRLF. Reading stops at the first line starting,
	 * after trimming, with "-----Original Message" or "From:". Lines starting with ">" are
	 * dropped, and kept lines keep their indentation. For example, "Hi\n> old\nFrom: x" gives
	 * "Hi".
	 */
	private static String clean(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\\r?\\n")) {
			String t = line.trim();
			if (t.startsWith("-----Original Message") || t.startsWith("From:")) {
				break;
			}
			if (!t.startsWith(">")) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString().trim();
	}
}
