/*
 * Saves and loads the search field values web users keep per page in WEBUSERSEARCHSETTINGS, one
 * value per page and property. The constructor derives the insert and update SQL from COLUMNS.
 * bind writes the values in that order for create and store, and read maps a row back. select runs
 * every filtered query, binding selection criteria before extra values, and backs getCollection
 * and the lookup by user, page and property.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserSearchSettings;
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
 * Persistence Delegator for <code>WebUserSearchSettings</code> (table WEBUSERSEARCHSETTINGS): the search values web users saved per page and field.
 */
@Repository
public class PDWebUserSearchSettings extends PersistenceDelegate<WebUserSearchSettings> implements IPDWebUserSearchSettings {

	/**
	 * PROPERTY names the search field and SETTINGVALUE holds its value. This order fixes bind and
	 * read indexes 2 to 5.
	 */
	private static final String COLUMNS = "WEBUSER_ID, PAGE, PROPERTY, SETTINGVALUE";

	private static final String SELECT = "select WEBUSERSEARCHSETTINGS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from WEBUSERSEARCHSETTINGS";

	public PDWebUserSearchSettings() {
		CREATE = "insert into WEBUSERSEARCHSETTINGS (WEBUSERSEARCHSETTINGS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(4) + ", ?, systimestamp)";
		// Expands to WEBUSER_ID = ?, PAGE = ?, PROPERTY = ?, SETTINGVALUE = ?, followed by the
		// user and the id, the positions bind and store fill.
		STORE = "update WEBUSERSEARCHSETTINGS set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where WEBUSERSEARCHSETTINGS_ID = ?";
		REMOVE = "delete from WEBUSERSEARCHSETTINGS where WEBUSERSEARCHSETTINGS_ID = ?";
		LOAD = SELECT + " where WEBUSERSEARCHSETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERSEARCHSETTINGS where WEBUSERSEARCHSETTINGS_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebUserSearchSettings po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static WebUserSearchSettings read(ResultSet rs, WebUserSearchSettings po) throws SQLException {
		po.setID(rs.getLong(1));
		long webUserId = rs.getLong(2);
		// A NULL WEBUSER_ID stays null instead of becoming a web user with id 0.
		po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserId));
		po.setPage(rs.getString(3));
		po.setProperty(rs.getString(4));
		po.setValue(rs.getString(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		return po;
	}

	/**
	 * Starting at 1 this fills 1 to 5 (four columns and the user) and returns 6 for the id in the
	 * update; create starts at 2.
	 */
	private static int bind(PreparedStatement stmt, int i, WebUserSearchSettings po, long sysUserID) throws SQLException {
		if (po.getWebUser() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getWebUser().getID());
		}
		stmt.setString(i++, po.getPage());
		stmt.setString(i++, po.getProperty());
		stmt.setString(i++, po.getValue());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, WebUserSearchSettings po, long sysUserID) throws Exception {
		long id = getTableNextID("WEBUSERSEARCHSETTINGS");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebUserSearchSettings po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names equal to a column or to WEBUSERSEARCHSETTINGS_ID, compared in upper case,
		// are used as they are; for example, page gives PAGE. The commas stop partial matches, and
		// value goes to the base class because its column is SETTINGVALUE.
		String column = property.toUpperCase();
		if (("," + COLUMNS.replace(" ", "") + ",WEBUSERSEARCHSETTINGS_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<WebUserSearchSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<WebUserSearchSettings> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<WebUserSearchSettings> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by WEBUSERSEARCHSETTINGS_ID");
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
				result.add(read(rs, new WebUserSearchSettings()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException {
		// Null when nothing is saved for that user, page and field; when several rows match, the
		// lowest id is returned.
		ArrayList<WebUserSearchSettings> l = select("WEBUSER_ID = ? and PAGE = ? and PROPERTY = ?", null, webUserID, page, property);
		return l.isEmpty() ? null : l.get(0);
	}
}
