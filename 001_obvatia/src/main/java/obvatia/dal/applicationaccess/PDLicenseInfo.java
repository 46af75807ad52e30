/*
 * Stores licence files in LICENSEINFO, with the file content as bytes, its file name, a remark and
 * a creation time. The constructor derives the inherited statements from COLUMNS, read and bind
 * share the column order, and new rows take keys from getTableNextID. Both lookups of a current
 * licence go through select with a subquery on LICENSEINFOEVENT. The activation events in that
 * table, recorded per application server, decide which stored licence counts as the latest.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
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
 * Persistence Delegator for <code>LicenseInfo</code> (table LICENSEINFO), the licence files stored.
 */
@Repository
public class PDLicenseInfo extends PersistenceDelegate<LicenseInfo> implements IPDLicenseInfo {

	private static final String COLUMNS = "LICENSE, LICENSEFILENAME, REMARK, CREATIONTIMESTAMP";

	private static final String SELECT = "select LICENSEINFO_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from LICENSEINFO";

	public PDLicenseInfo() {
		CREATE = "insert into LICENSEINFO (LICENSEINFO_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(4) + ", ?, systimestamp)";
		STORE = "update LICENSEINFO set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where LICENSEINFO_ID = ?";
		REMOVE = "delete from LICENSEINFO where LICENSEINFO_ID = ?";
		LOAD = SELECT + " where LICENSEINFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LICENSEINFO where LICENSEINFO_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LicenseInfo po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static LicenseInfo read(ResultSet rs, LicenseInfo po) throws SQLException {
		po.setID(rs.getLong(1));
		// The licence content is kept as raw bytes, read here with getBytes and written with
		// setBytes in bind.
		po.setLicense(rs.getBytes(2));
		po.setLicenseFilename(rs.getString(3));
		po.setRemark(rs.getString(4));
		po.setCreationTimestamp(rs.getTimestamp(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		return po;
	}

	/**
	 * From index 1, the four columns use 1 to 4 and the user 5, and 6 is returned for store's key.
	 */
	private static int bind(PreparedStatement stmt, int i, LicenseInfo po, long sysUserID) throws SQLException {
		stmt.setBytes(i++, po.getLicense());
		stmt.setString(i++, po.getLicenseFilename());
		stmt.setString(i++, po.getRemark());
		stmt.setTimestamp(i++, po.getCreationTimestamp());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, LicenseInfo po, long sysUserID) throws Exception {
		long id = getTableNextID("LICENSEINFO");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LicenseInfo po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// Comma wrapping means only full names match, so "licensefilename" gives LICENSEFILENAME,
		// and other properties fall to the inherited mapping.
		if (("," + COLUMNS.replace(" ", "") + ",LICENSEINFO_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<LicenseInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<LicenseInfo> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<LicenseInfo> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With a null where the query has no filter; results are always ordered by key.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by LICENSEINFO_ID");
			int i = 1;
			if (sc != null) {
				// The criteria fill placeholders from 1; the extra params of the two lookups,
				// which pass null criteria, therefore start at 1.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new LicenseInfo()));
			}
		} catch (Exception e) {
			// If the handler returns, the licences read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public LicenseInfo getLatestLicense() throws ServerArchipelException {
		// Picks the licence of the event with the greatest ACTIVATIONTIMESTAMP across all events;
		// with no events the subquery matches nothing and null is returned.
		ArrayList<LicenseInfo> l = select("LICENSEINFO_ID = (select LICENSEINFO_ID from LICENSEINFOEVENT where ACTIVATIONTIMESTAMP = "
				+ "(select max(ACTIVATIONTIMESTAMP) from LICENSEINFOEVENT))", null);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public LicenseInfo getLatestLicenseOnOtherApplicationServers(long licenseInfoID, long sequenceNumber, long applicationServerID)
			throws ServerArchipelException {
		// Finds the highest licence ID among events of other servers that were activated after
		// this server's latest activation of the given licence and sequence number. The
		// placeholders run server, licence, sequence, server, which is the order of the four
		// params. If this server has no such activation, the comparison with the null maximum
		// matches nothing and null is returned.
		ArrayList<LicenseInfo> l = select("LICENSEINFO_ID = (select max(E.LICENSEINFO_ID) from LICENSEINFOEVENT E where E.APPLICATIONSERVER_ID <> ? "
				+ "and E.ACTIVATIONTIMESTAMP > (select max(X.ACTIVATIONTIMESTAMP) from LICENSEINFOEVENT X where X.LICENSEINFO_ID = ? "
				+ "and X.SEQUENCENUMBER = ? and X.APPLICATIONSERVER_ID = ?))", null, applicationServerID, licenseInfoID, sequenceNumber,
				applicationServerID);
		return l.isEmpty() ? null : l.get(0);
	}
}
