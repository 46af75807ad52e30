/*
 * Stores UNIQUEIDCONFIGURATION rows, each pairing a business unit and a package type with a flag
 * for generating ID codes and a code pattern. The constructor derives the insert and update SQL
 * from COLUMNS. bind writes the parameters in that same order for both create and store, and read
 * maps a row back in SELECT order. select runs every filtered query, binding selection criteria
 * first and extra values after. It serves both getCollection and the search for the configuration
 * that an ID code matches.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.plant.BusinessUnit;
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
 * Persistence Delegator for <code>UniqueIdConfiguration</code> (table UNIQUEIDCONFIGURATION), how ID codes look.
 */
@Repository
public class PDUniqueIdConfiguration extends PersistenceDelegate<UniqueIdConfiguration> implements IPDUniqueIdConfiguration {

	/**
	 * The SQL is built from this string, so its order must match bind and read indexes 2 to 5.
	 */
	private static final String COLUMNS = "BUSINESSUNIT_ID, PACKAGETYPE, GENERATEIDCODES, IDCODEPATTERN";

	private static final String SELECT = "select UNIQUEIDCONFIGURATION_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from UNIQUEIDCONFIGURATION";

	public PDUniqueIdConfiguration() {
		CREATE = "insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(4) + ", ?, systimestamp)";
		// Replacing each comma with " = ?," and appending " = ?" gives BUSINESSUNIT_ID = ?,
		// PACKAGETYPE = ?, GENERATEIDCODES = ?, IDCODEPATTERN = ?. In CREATE, getParams(4) must
		// likewise cover these four columns.
		STORE = "update UNIQUEIDCONFIGURATION set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where UNIQUEIDCONFIGURATION_ID = ?";
		REMOVE = "delete from UNIQUEIDCONFIGURATION where UNIQUEIDCONFIGURATION_ID = ?";
		LOAD = SELECT + " where UNIQUEIDCONFIGURATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEIDCONFIGURATION where UNIQUEIDCONFIGURATION_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueIdConfiguration po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static UniqueIdConfiguration read(ResultSet rs, UniqueIdConfiguration po) throws SQLException {
		po.setID(rs.getLong(1));
		long businessUnitId = rs.getLong(2);
		// wasNull right after getLong keeps a NULL business unit as null instead of a unit with id
		// 0.
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitId));
		po.setPackageType(rs.getInt(3));
		// GENERATEIDCODES is written as 1 or 0, and any stored value other than 1 reads as false.
		po.setGenerateIDCodes(rs.getInt(4) == 1);
		po.setIdCodePattern(rs.getString(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		return po;
	}

	/**
	 * Binds the four columns and the user starting at index i and returns the next free index.
	 * Starting at 1 it fills 1 to 5 and returns 6, where store puts the id of the where clause;
	 * create starts at 2, after the new id.
	 */
	private static int bind(PreparedStatement stmt, int i, UniqueIdConfiguration po, long sysUserID) throws SQLException {
		if (po.getBusinessUnit() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getBusinessUnit().getID());
		}
		stmt.setInt(i++, po.getPackageType());
		stmt.setInt(i++, po.isGenerateIDCodes() ? 1 : 0);
		stmt.setString(i++, po.getIdCodePattern());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
		long id = getTableNextID("UNIQUEIDCONFIGURATION");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public ArrayList<UniqueIdConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<UniqueIdConfiguration> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<UniqueIdConfiguration> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where gives an unfiltered query, and rows always come back in id order.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by UNIQUEIDCONFIGURATION_ID");
			int i = 1;
			if (sc != null) {
				// Criteria placeholders come first in the where text, so the extra params are
				// bound from the index that doBindVariables returns.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new UniqueIdConfiguration()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "packageType":
			return "PACKAGETYPE";
		case "generateIDCodes":
			return "GENERATEIDCODES";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	@Override
	public UniqueIdConfiguration getMatchedConfigurationForIDCode(long businessUnitID, int packageType, String idCode) throws ServerArchipelException {
		// Among the configurations of the unit and package type, the first in id order whose
		// matches accepts the code is returned. The result is null when none accepts it or none
		// exist.
		for (UniqueIdConfiguration c : select("BUSINESSUNIT_ID = ? and PACKAGETYPE = ?", null, businessUnitID, packageType)) {
			if (c.matches(idCode)) {
				return c;
			}
		}
		return null;
	}
}
