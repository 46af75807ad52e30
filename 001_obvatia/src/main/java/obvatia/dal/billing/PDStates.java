/*
 * Maps States objects to STATES rows with their STATES_DESC descriptions and their tax-rate
 * history. The constructor sets the inherited SQL texts; loadInfo reads one state with its
 * descriptions and STATESTAXRATE rows, create and store write the row and then the descriptions,
 * and getCollection lists states filtered by selection criteria. read and bind share the column
 * order CODE, SPLITTAXONINVOICE, TURNOVERGROUP_ID, user, timestamp.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.States;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * States (US) with their tax settings (STATES, descriptions in STATES_DESC).
 */
@Repository
public class PDStates extends PersistenceDelegate<States> implements IPDStates {

	/**
	 * read takes these columns by position, so this order must stay as it is.
	 */
	private static final String SELECT = "select STATES_ID, CODE, SPLITTAXONINVOICE, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from STATES";

	/**
	 * Rates come grouped by tax type and, within a type, oldest start date first.
	 */
	private static final String LOAD_TAXRATES = "select TAXTYPE, STARTDATE, TAXRATE from STATESTAXRATE where STATES_ID = ? order by TAXTYPE, STARTDATE";

	private final DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();

	public PDStates() {
		CREATE = "insert into STATES (STATES_ID, CODE, SPLITTAXONINVOICE, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
		STORE = "update STATES set CODE = ?, SPLITTAXONINVOICE = ?, TURNOVERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATES_ID = ?";
		LOAD = SELECT + " where STATES_ID = ?";
		REMOVE = "delete from STATES where STATES_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STATES where STATES_ID = ? for update";
		descriptions.initialize("STATES_DESC");
	}

	/**
	 * Only the code property maps to a column; any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equals(property)) {
			return "CODE";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, States po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// No row for the id gives an SQLException carrying the NO_DATA_FOUND vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
		po.setAllDescriptions(descriptions.loadDescriptions(po.getID()));
		// Each STATESTAXRATE row becomes one CityCountyTaxRate; a state without rates gets an
		// empty list.
		java.util.List<obvatia.bl.billing.CityCountyTaxRate> rates = new java.util.ArrayList<>();
		try (PreparedStatement rateStmt = Transaction.getConnection().prepareStatement(LOAD_TAXRATES)) {
			rateStmt.setLong(1, po.getID());
			try (ResultSet rs = rateStmt.executeQuery()) {
				while (rs.next()) {
					obvatia.bl.billing.CityCountyTaxRate rate = new obvatia.bl.billing.CityCountyTaxRate();
					rate.setTaxType(rs.getInt(1));
					rate.setStartDate(rs.getDate(2));
					rate.setTaxRate(rs.getDouble(3));
					rates.add(rate);
				}
			}
		}
		po.setAllTaxRates(rates);
	}

	/**
	 * Reads one row of SELECT by position, the ID included, so it serves both loadInfo and
	 * getCollection.
	 */
	private static void read(ResultSet rs, States po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		po.setSplitTaxOnInvoice("Y".equals(rs.getString(3)));
		long tg = rs.getLong(4);
		// getLong gives 0 for NULL, so wasNull decides between no turnover group and a group
		// holding only the id.
		po.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(tg));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public long create(PreparedStatement stmt, States po, long sysUserID) throws Exception {
		long id = getSequenceNextVal("SEQ_STATES");
		stmt.setLong(1, id);
		// bind starts at 2, behind the new id, and fills parameters 2 to 6 of CREATE.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		descriptions.storeDescriptions(id, sysUserID, po.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, States po, long sysUserID) throws Exception {
		// bind fills 1 to 5 and returns 6, where the id of the WHERE clause goes.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
		descriptions.storeDescriptions(po.getID(), sysUserID, po.getAllDescriptions());
	}

	private static int bind(PreparedStatement stmt, int i, States po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getCode());
		// Stored as Y or N and read back as true only for Y.
		stmt.setString(i++, po.isSplitTaxOnInvoice() ? "Y" : "N");
		if (po.getTurnoverGroup() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getTurnoverGroup().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<States> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<States> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no WHERE text all states are listed, and variables are bound only when a
			// condition was added.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				States s = new States();
				read(rs, s);
				// Descriptions cost one query per state; tax rates are not loaded here, only in
				// loadInfo.
				s.setAllDescriptions(descriptions.loadDescriptions(s.getID()));
				result.add(s);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
