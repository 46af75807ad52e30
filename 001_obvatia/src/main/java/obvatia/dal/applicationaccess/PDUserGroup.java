/*
 * Persists USERGROUP rows: a code, password rules, a single-task flag and a dashboard department.
 * The constructor derives the insert and update SQL from COLUMNS. bind and read follow the same
 * column order. select runs the filtered queries behind getCollection and the lookup of a plant's
 * groups, binding criteria before extra values.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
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
 * Persistence Delegator for <code>UserGroup</code> (table USERGROUP), the groups of system users.
 */
@Repository
public class PDUserGroup extends PersistenceDelegate<UserGroup> implements IPDUserGroup {

	/**
	 * bind, read (indexes 2 to 7) and getDBColumnByProperty all rely on the order and spelling of
	 * these six columns.
	 */
	private static final String COLUMNS = "CODE, SINGLETASK, ALLOWCHANGEPASSWORD, PASSWORDCOMPLEXITY, MINPASSWORDLENGTH, DASHBOARDDEPARTMENT";

	private static final String SELECT = "select USERGROUP_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from USERGROUP";

	public PDUserGroup() {
		CREATE = "insert into USERGROUP (USERGROUP_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(6) + ", ?, systimestamp)";
		// Expands to CODE = ?, SINGLETASK = ?, ... DASHBOARDDEPARTMENT = ?, followed by the user
		// and the id, the seven values bind writes plus USERGROUP_ID.
		STORE = "update USERGROUP set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where USERGROUP_ID = ?";
		REMOVE = "delete from USERGROUP where USERGROUP_ID = ?";
		LOAD = SELECT + " where USERGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from USERGROUP where USERGROUP_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UserGroup po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static UserGroup read(ResultSet rs, UserGroup po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		// Flags are written as 1 or 0, and any other stored value reads as false.
		po.setSingleTask(rs.getInt(3) == 1);
		po.setAllowChangePassword(rs.getInt(4) == 1);
		po.setPasswordComplexity(rs.getInt(5));
		po.setMinPasswordLength(rs.getInt(6));
		po.setDashboardDepartment(rs.getInt(7));
		po.setSystemUserID(rs.getLong(8));
		po.setTimestamp(rs.getTimestamp(9));
		return po;
	}

	/**
	 * Starting at 1 this fills 1 to 7 (six columns and the user) and returns 8, the place of
	 * USERGROUP_ID in the update; create calls it from 2.
	 */
	private static int bind(PreparedStatement stmt, int i, UserGroup po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.isSingleTask() ? 1 : 0);
		stmt.setInt(i++, po.isAllowChangePassword() ? 1 : 0);
		stmt.setInt(i++, po.getPasswordComplexity());
		stmt.setInt(i++, po.getMinPasswordLength());
		stmt.setInt(i++, po.getDashboardDepartment());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, UserGroup po, long sysUserID) throws Exception {
		long id = getTableNextID("USERGROUP");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UserGroup po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// A property maps to itself in upper case when that is one of the columns or USERGROUP_ID;
		// for example, minPasswordLength gives MINPASSWORDLENGTH. The commas on both sides stop
		// part of a name, such as TASK, from matching SINGLETASK. Anything else goes to the base
		// class.
		String column = property.toUpperCase();
		if (("," + COLUMNS.replace(" ", "") + ",USERGROUP_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<UserGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<UserGroup> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<UserGroup> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by USERGROUP_ID");
			// Selection criteria fill the first placeholders, and params are bound from the index
			// that follows them.
			int i = 1;
			if (sc != null) {
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new UserGroup()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The user groups that may work in a business unit of the plant. */
	@Override
	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		// The in subquery yields each group once even when several of its business units belong to
		// the plant, and groups come back in id order.
		return select("USERGROUP_ID in (select BUG.USERGROUP_ID from BUSINESSUNITSPERUSERGROUP BUG join BUSINESSUNIT BU "
				+ "on BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID where BU.PLANT_ID = ?)", null, plantID);
	}
}
