/*
 * Saves and loads the grid layouts web users keep per page in WEBUSERGRIDSETTINGS. The constructor
 * derives the insert and update SQL from COLUMNS. bind writes the values in that order for create
 * and store, and read maps rows back, turning a NULL web user into null. select runs filtered
 * queries, binding criteria before extra values, and backs both getCollection and the lookup by
 * user and page.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.bl.customer.WEBUser;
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
 * Persistence Delegator for <code>WebUserGridSettings</code> (table WEBUSERGRIDSETTINGS): the grid layouts web users saved per page.
 */
@Repository
public class PDWebUserGridSettings extends PersistenceDelegate<WebUserGridSettings> implements IPDWebUserGridSettings {

	/**
	 * SETTINGVALUE is the column behind the object's value, and this order fixes bind and read
	 * indexes 2 to 4.
	 */
	private static final String COLUMNS = "WEBUSER_ID, PAGE, SETTINGVALUE";

	private static final String SELECT = "select WEBUSERGRIDSETTINGS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from WEBUSERGRIDSETTINGS";

	public PDWebUserGridSettings() {
		CREATE = "insert into WEBUSERGRIDSETTINGS (WEBUSERGRIDSETTINGS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(3) + ", ?, systimestamp)";
		// Expands to WEBUSER_ID = ?, PAGE = ?, SETTINGVALUE = ?, so an update rewrites the same
		// columns the insert fills, the web user included.
		STORE = "update WEBUSERGRIDSETTINGS set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where WEBUSERGRIDSETTINGS_ID = ?";
		REMOVE = "delete from WEBUSERGRIDSETTINGS where WEBUSERGRIDSETTINGS_ID = ?";
		LOAD = SELECT + " where WEBUSERGRIDSETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERGRIDSETTINGS where WEBUSERGRIDSETTINGS_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebUserGridSettings po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static WebUserGridSettings read(ResultSet rs, WebUserGridSettings po) throws SQLException {
		po.setID(rs.getLong(1));
		long webUserId = rs.getLong(2);
		// A NULL WEBUSER_ID stays null instead of becoming a web user with id 0.
		po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserId));
		po.setPage(rs.getString(3));
		po.setValue(rs.getString(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
		return po;
	}

	/**
	 * Starting at 1 this fills 1 to 4 (three columns and the user) and returns 5 for the id in the
	 * update; create starts at 2.
	 */
	private static int bind(PreparedStatement stmt, int i, WebUserGridSettings po, long sysUserID) throws SQLException {
		if (po.getWebUser() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getWebUser().getID());
		}
		stmt.setString(i++, po.getPage());
		stmt.setString(i++, po.getValue());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, WebUserGridSettings po, long sysUserID) throws Exception {
		long id = getTableNextID("WEBUSERGRIDSETTINGS");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebUserGridSettings po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only exact column names and WEBUSERGRIDSETTINGS_ID pass through in upper case. The
		// property value gives VALUE, which is not in the list, so it goes to the base class like
		// any other name.
		String column = property.toUpperCase();
		if (("," + COLUMNS.replace(" ", "") + ",WEBUSERGRIDSETTINGS_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<WebUserGridSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<WebUserGridSettings> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<WebUserGridSettings> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by WEBUSERGRIDSETTINGS_ID");
			int i = 1;
			if (sc != null) {
				// Criteria values take the first placeholders, and params follow from the returned
				// index.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new WebUserGridSettings()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException {
		// Null when the user has no layout for the page; when several rows match, the one with the
		// lowest id is returned.
		ArrayList<WebUserGridSettings> l = select("WEBUSER_ID = ? and PAGE = ?", null, webUserID, page);
		return l.isEmpty() ? null : l.get(0);
	}
}
