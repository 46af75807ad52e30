/*
 * Maps LicenseInfoEvent objects to rows of LICENSEINFOEVENT, each linking a licence to an
 * application server with a sequence number and an activation time. The constructor sets the
 * statement texts for the PersistenceDelegate base, and loadInfo, create and store fill them
 * through the shared read and bind helpers, so the column order in COLUMNS and SELECT must match
 * those helpers. Queries by criteria, the latest licence of a server and the highest sequence
 * number all go through select, which binds the criteria values before any extra parameters.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfoEvent;
import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>LicenseInfoEvent</code> (table LICENSEINFOEVENT), the activations of licences per server.
 */
@Repository
public class PDLicenseInfoEvent extends PersistenceDelegate<LicenseInfoEvent> implements IPDLicenseInfoEvent {

	/**
	 * The order here is the order bind sets values in, and CREATE, STORE and getDBColumnByProperty
	 * all build on it, so a new column must be added here and in bind at the same position.
	 */
	private static final String COLUMNS = "LICENSEINFO_ID, APPLICATIONSERVER_ID, SEQUENCENUMBER, ACTIVATIONTIMESTAMP";

	/**
	 * Result positions 1 to 7 are the ones read takes: the id, the four COLUMNS, then the user and
	 * the timestamp.
	 */
	private static final String SELECT = "select LICENSEINFOEVENT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from LICENSEINFOEVENT";

	public PDLicenseInfoEvent() {
		// Six placeholders: create binds the new id at 1 and bind fills 2 to 6 with the four
		// columns and the user, while TIMESTAMP is set by the database.
		CREATE = "insert into LICENSEINFOEVENT (LICENSEINFOEVENT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(4) + ", ?, systimestamp)";
		// The replace turns the list into "LICENSEINFO_ID = ?, APPLICATIONSERVER_ID = ?,
		// SEQUENCENUMBER = ?, ACTIVATIONTIMESTAMP", and the appended " = ?" completes the last
		// column, so store binds 1 to 5 and the id at 6.
		STORE = "update LICENSEINFOEVENT set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where LICENSEINFOEVENT_ID = ?";
		REMOVE = "delete from LICENSEINFOEVENT where LICENSEINFOEVENT_ID = ?";
		LOAD = SELECT + " where LICENSEINFOEVENT_ID = ?";
		// The for update clause locks the row while its user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LICENSEINFOEVENT where LICENSEINFOEVENT_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LicenseInfoEvent po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// An empty result becomes an SQLException whose vendor code is NO_DATA_FOUND, so a
				// missing id is reported the same way as a database no-data error.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static LicenseInfoEvent read(ResultSet rs, LicenseInfoEvent po) throws SQLException {
		po.setID(rs.getLong(1));
		long licenseInfoId = rs.getLong(2);
		// getLong returns 0 for SQL NULL, so wasNull tells a missing reference apart from id 0,
		// and a missing one is kept as null.
		po.setLicenseInfo(rs.wasNull() ? null : new LicenseInfo(licenseInfoId));
		long applicationServerId = rs.getLong(3);
		po.setApplicationServer(rs.wasNull() ? null : new ApplicationServer(applicationServerId));
		po.setSequenceNumber(rs.getLong(4));
		po.setActivationTimestamp(rs.getTimestamp(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		return po;
	}

	/**
	 * Starts at the given position and returns the next free one, so the caller can bind the row
	 * id after it. For example, store starts at 1 and gets back 6.
	 */
	private static int bind(PreparedStatement stmt, int i, LicenseInfoEvent po, long sysUserID) throws SQLException {
		if (po.getLicenseInfo() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getLicenseInfo().getID());
		}
		if (po.getApplicationServer() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getApplicationServer().getID());
		}
		stmt.setLong(i++, po.getSequenceNumber());
		stmt.setTimestamp(i++, po.getActivationTimestamp());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, LicenseInfoEvent po, long sysUserID) throws Exception {
		long id = getTableNextID("LICENSEINFOEVENT");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LicenseInfoEvent po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// The surrounding commas allow only whole names to match. For example, "sequenceNumber"
		// becomes ",SEQUENCENUMBER," and is found in
		// ",LICENSEINFO_ID,APPLICATIONSERVER_ID,SEQUENCENUMBER,ACTIVATIONTIMESTAMP,LICENSEINFOEVENT_ID,",
		// while "ID" is not found.
		if (("," + COLUMNS.replace(" ", "") + ",LICENSEINFOEVENT_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<LicenseInfoEvent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<LicenseInfoEvent> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<LicenseInfoEvent> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where selects every row. Ordering by id makes the first element the lowest
			// id, which getLatestLicenseInfoID relies on.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by LICENSEINFOEVENT_ID");
			int i = 1;
			if (sc != null) {
				// The index returned by doBindVariables is the position where the extra params
				// continue.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new LicenseInfoEvent()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public long getLatestLicenseInfoID(long applicationServerID) throws ServerArchipelException {
		// The server id is passed twice because the outer condition and the subquery each have
		// their own placeholder.
		ArrayList<LicenseInfoEvent> l = select("APPLICATIONSERVER_ID = ? and ACTIVATIONTIMESTAMP = (select max(ACTIVATIONTIMESTAMP) "
				+ "from LICENSEINFOEVENT where APPLICATIONSERVER_ID = ?)", null, applicationServerID, applicationServerID);
		// If several events share the latest activation time, the one with the lowest id wins. No
		// event, or one without a licence, gives -1.
		return l.isEmpty() || l.get(0).getLicenseInfo() == null ? -1 : l.get(0).getLicenseInfo().getID();
	}

	@Override
	public long getSequenceNumberForLicenseInfoAndApplicationServer(long licenseInfoID, long applicationServerID) throws ServerArchipelException {
		// Starting from 0 means a pair with no events gives 0, and negative sequence numbers never
		// come out. For example, stored values 3 and 7 give 7.
		long max = 0;
		for (LicenseInfoEvent e : select("LICENSEINFO_ID = ? and APPLICATIONSERVER_ID = ?", null, licenseInfoID, applicationServerID)) {
			max = Math.max(max, e.getSequenceNumber());
		}
		return max;
	}
}
