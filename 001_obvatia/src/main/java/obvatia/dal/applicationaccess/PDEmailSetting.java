/*
 * Keeps EMAILSETTING rows, which set the sender account, copy and blind copy recipients, subject
 * and body for a document type. Each row may be tied to a plant and a business unit. The
 * constructor derives the inherited statements from COLUMNS, and the shared read and bind fix the
 * column order for loading, inserting and updating. getCollection and existEmailSettingForDocType
 * both go through select, which joins an optional where clause, criteria values and extra
 * parameters in that order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Plant;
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
 * Persistence Delegator for <code>EmailSetting</code> (table EMAILSETTING): sender, copies, subject and body of the e-mails of a kind of document per plant.
 */
@Repository
public class PDEmailSetting extends PersistenceDelegate<EmailSetting> implements IPDEmailSetting {

	private static final String COLUMNS = "PLANT_ID, BUSINESSUNIT_ID, DOCUMENTTYPE, FROMACCOUNT, TOCC, TOBCC, SUBJECT, BODY";

	private static final String SELECT = "select EMAILSETTING_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from EMAILSETTING";

	public PDEmailSetting() {
		// getParams receives 8, the count of COLUMNS entries, so the insert has placeholders for
		// the key, the eight columns and the user.
		CREATE = "insert into EMAILSETTING (EMAILSETTING_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(8) + ", ?, systimestamp)";
		// The replace gives "PLANT_ID = ?, BUSINESSUNIT_ID = ?, ...", and the appended " = ?"
		// covers BODY, which has no comma after it.
		STORE = "update EMAILSETTING set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where EMAILSETTING_ID = ?";
		REMOVE = "delete from EMAILSETTING where EMAILSETTING_ID = ?";
		LOAD = SELECT + " where EMAILSETTING_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMAILSETTING where EMAILSETTING_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmailSetting po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static EmailSetting read(ResultSet rs, EmailSetting po) throws SQLException {
		po.setID(rs.getLong(1));
		long plantId = rs.getLong(2);
		// Both foreign keys are checked with wasNull right after getLong, because a NULL would
		// otherwise read as 0.
		po.setPlant(rs.wasNull() ? null : new Plant(plantId));
		long businessUnitId = rs.getLong(3);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitId));
		po.setDocumentType(rs.getInt(4));
		po.setFromAccount(rs.getString(5));
		po.setToCC(rs.getString(6));
		po.setToBCC(rs.getString(7));
		po.setSubject(rs.getString(8));
		po.setBody(rs.getString(9));
		po.setSystemUserID(rs.getLong(10));
		po.setTimestamp(rs.getTimestamp(11));
		return po;
	}

	/**
	 * A null plant or business unit is bound as a NUMERIC null. With i at 1, the eight columns use
	 * 1 to 8 and the user 9, and 10 is returned for the key in store.
	 */
	private static int bind(PreparedStatement stmt, int i, EmailSetting po, long sysUserID) throws SQLException {
		if (po.getPlant() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getPlant().getID());
		}
		if (po.getBusinessUnit() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getBusinessUnit().getID());
		}
		stmt.setInt(i++, po.getDocumentType());
		stmt.setString(i++, po.getFromAccount());
		stmt.setString(i++, po.getToCC());
		stmt.setString(i++, po.getToBCC());
		stmt.setString(i++, po.getSubject());
		stmt.setString(i++, po.getBody());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, EmailSetting po, long sysUserID) throws Exception {
		long id = getTableNextID("EMAILSETTING");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmailSetting po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// The list becomes ",PLANT_ID,BUSINESSUNIT_ID,...,BODY,EMAILSETTING_ID,", so "subject"
		// maps to SUBJECT, while a partial name such as "BODY_" does not match.
		if (("," + COLUMNS.replace(" ", "") + ",EMAILSETTING_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<EmailSetting> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<EmailSetting> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<EmailSetting> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With a null where, no filter is added; rows always come ordered by key.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by EMAILSETTING_ID");
			int i = 1;
			if (sc != null) {
				// Criteria values fill the placeholders first, and the returned index is where the
				// params continue.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new EmailSetting()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean existEmailSettingForDocType(long plantID, int documentType) throws ServerArchipelException {
		// No criteria are passed, so the plant ID is bound at 1 and the document type at 2; any
		// matching row makes the result true.
		return !select("PLANT_ID = ? and DOCUMENTTYPE = ?", null, plantID, documentType).isEmpty();
	}
}
