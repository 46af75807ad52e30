/*
 * Reads and writes invoice line types, which point to tax and turnover groups by ID and are looked
 * up by their TYPE number. The constructor sets the inherited CREATE, STORE, LOAD, REMOVE and lock
 * statements. bind and read keep the column order of COLUMNS, and descriptions go through a helper
 * for INVOICELINETYPE_DESC. Other methods look up a type's subtypes and their descriptions. Two
 * methods load or replace parent-child links with caller-supplied SQL and a child class chosen by
 * name. All queries run on the current transaction's connection through the ids helper or their
 * own statements.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Invoice line types (INVOICELINETYPE, descriptions in INVOICELINETYPE_DESC) with their tax and
 * turnover groups and their subtypes.
 */
@Repository
public class PDInvoiceLineType extends PersistenceDelegate<InvoiceLineType> implements IPDInvoiceLineType {

	/**
	 * SELECT, CREATE and bind all rely on this column order.
	 */
	private static final String COLUMNS = "TYPE, TAXTYPE, TAXGROUP_ID, TURNOVERGROUP_ID, DEFINESPECIALCHARGE, INCLUDEINMINIMUMCALC, INCLUDEPOCHECK, FACTORYDESCRIPTION";
	private static final String SELECT = "select INVOICELINETYPE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from INVOICELINETYPE";
	/**
	 * This query is keyed by the TYPE number, not by INVOICELINETYPE_ID, and returns the subtypes
	 * in SUBTYPE order.
	 */
	private static final String SUBTYPES = "select ILS.INVOICELINESUBTYPE_ID from INVOICELINESUBTYPE ILS, INVOICELINETYPE ILT"
			+ " where ILS.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID and ILT.TYPE = ? order by ILS.SUBTYPE";
	/**
	 * The scalar subquery gives NULL when a subtype has no description in the language. The
	 * parameters are the language ID, then the three type numbers.
	 */
	private static final String SUBTYPE_DESCRIPTIONS = "select ILS.INVOICELINESUBTYPE_ID, ILS.SUBTYPE,"
			+ " (select D.DESCRIPTION from INVOICELINESUBTYPE_DESC D where D.INVOICELINESUBTYPE_ID = ILS.INVOICELINESUBTYPE_ID and D.LANGUAGE_ID = ?)"
			+ " from INVOICELINESUBTYPE ILS, INVOICELINETYPE ILT"
			+ " where ILS.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID and ILT.TYPE in (?, ?, ?)";

	private final DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();

	public PDInvoiceLineType() {
		// The 11 values are the ID, the eight COLUMNS, the user and the timestamp.
		CREATE = "insert into INVOICELINETYPE (INVOICELINETYPE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update INVOICELINETYPE set TYPE = ?, TAXTYPE = ?, TAXGROUP_ID = ?, TURNOVERGROUP_ID = ?, DEFINESPECIALCHARGE = ?,"
				+ " INCLUDEINMINIMUMCALC = ?, INCLUDEPOCHECK = ?, FACTORYDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINETYPE_ID = ?";
		LOAD = SELECT + " where INVOICELINETYPE_ID = ?";
		REMOVE = "delete from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINETYPE where INVOICELINETYPE_ID = ? for update";
		descriptions.initialize("INVOICELINETYPE_DESC");
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "type" can be used in selection criteria; any other property throws.
		if ("type".equals(property)) {
			return "TYPE";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineType po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
		po.setAllDescriptions(descriptions.loadDescriptions(po.getID()));
	}

	private static void read(ResultSet rs, InvoiceLineType po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setType(rs.getInt(i++));
		po.setTaxType(rs.getInt(i++));
		// getLong returns 0 for NULL, so wasNull is what tells "no group" apart from a group with
		// ID 0. The group is then built holding only its ID.
		long tax = rs.getLong(i++);
		po.setTaxGroup(rs.wasNull() ? null : new TaxGroup(tax));
		long tg = rs.getLong(i++);
		po.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(tg));
		po.setDefineSpecialCharge("Y".equals(rs.getString(i++)));
		po.setIncludeInMinimumCalc("Y".equals(rs.getString(i++)));
		po.setIncludePOCheck("Y".equals(rs.getString(i++)));
		po.setFactoryDescription(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		// The last column uses i without incrementing it.
		po.setTimestamp(rs.getTimestamp(i));
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		long id = getSequenceNextVal("SEQ_INVOICELINETYPE");
		stmt.setLong(1, id);
		// Binding starts at 2 because the sequence ID fills parameter 1.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		descriptions.storeDescriptions(id, sysUserID, po.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		// bind fills parameters 1 to 10 and returns 11, which is STORE's where-clause ID.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
		descriptions.storeDescriptions(po.getID(), sysUserID, po.getAllDescriptions());
	}

	/**
	 * Writes ten parameters starting at i and returns the next free index, i + 10. The order must
	 * match COLUMNS, then the user and the timestamp.
	 */
	private static int bind(PreparedStatement stmt, int i, InvoiceLineType po, long sysUserID) throws SQLException {
		stmt.setInt(i++, po.getType());
		stmt.setInt(i++, po.getTaxType());
		setID(stmt, i++, po.getTaxGroup());
		setID(stmt, i++, po.getTurnoverGroup());
		stmt.setString(i++, po.isDefineSpecialCharge() ? "Y" : "N");
		stmt.setString(i++, po.isIncludeInMinimumCalc() ? "Y" : "N");
		stmt.setString(i++, po.isIncludePOCheck() ? "Y" : "N");
		stmt.setString(i++, po.getFactoryDescription());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	private static void setID(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null) {
			// A missing group is written as NUMERIC NULL, which read turns back into null.
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	@Override
	public ArrayList<InvoiceLineType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceLineType> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by TYPE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineType t = new InvoiceLineType();
				read(rs, t);
				t.setAllDescriptions(descriptions.loadDescriptions(t.getID()));
				result.add(t);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The line type of the type number, or null when the plant has none. */
	@Override
	public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The condition matches the TYPE column, the only property getDBColumnByProperty maps.
		sc.addCondition("type", SelectionCriteria.EQUAL, Integer.valueOf(type), 9);
		ArrayList<InvoiceLineType> types = getCollection(sc);
		// If several rows share the type number, the first in TYPE order is returned.
		return types == null || types.isEmpty() ? null : types.get(0);
	}

	@Override
	public int getTaxType(long invoiceLineTypeID) throws ServerArchipelException {
		InvoiceLineType t = genericLoadInfo(new InvoiceLineType(invoiceLineTypeID));
		return t.getTaxType();
	}

	@Override
	public TaxGroup getDefaultMiscTaxGroup(long invoiceLineTypeID) throws ServerArchipelException {
		InvoiceLineType t = genericLoadInfo(new InvoiceLineType(invoiceLineTypeID));
		// The tax group is loaded in full only when the line type has one.
		return t.getTaxGroup() == null ? null : genericLoadInfo(t.getTaxGroup());
	}

	@Override
	public ArrayList<InvoiceLineSubType> getInvoiceLineSubtypePerType(long invoiceLineType) throws ServerArchipelException {
		ArrayList<InvoiceLineSubType> result = new ArrayList<>();
		// The argument is matched against ILT.TYPE, so it is a type number even though it is a
		// long.
		for (Long id : ids(SUBTYPES, invoiceLineType)) {
			result.add(genericLoadInfo(new InvoiceLineSubType(id)));
		}
		return result;
	}

	/** The subtypes of the three line types by subtype number, each with its description in the language (the session's when null). */
	@Override
	public Map<Integer, InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int type1, int type2, int type3, Language language)
			throws ServerArchipelException {
		Map<Integer, InvoiceLineSubType> result = new HashMap<>();
		// With a null language the session's current language is used for both the query and the
		// descriptions set.
		Language lang = language != null ? language : getSession().getCurrentLanguage();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SUBTYPE_DESCRIPTIONS);
			stmt.setLong(1, lang.getID());
			stmt.setInt(2, type1);
			stmt.setInt(3, type2);
			stmt.setInt(4, type3);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineSubType st = new InvoiceLineSubType(rs.getLong(1));
				st.setSubtype(rs.getLong(2));
				st.setAllDescriptions(lang, rs.getString(3));
				// Entries are keyed by subtype number. If two of the three types share a subtype
				// number, the row read last wins, and the query has no order by. Example: types 1,
				// 2 and 3 each with subtype 10 give one entry.
				result.put(rs.getInt(2), st);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The children the query names (parent ID as parameter, child ID in the second column), each loaded. */
	@Override
	public ArrayList loadRelatedChildren(String sql, long parentID, String childClassName) throws ServerArchipelException {
		ArrayList<PersistentObject> children = new ArrayList<>();
		try {
			// The named class needs an accessible no-argument constructor and must be a
			// PersistentObject, or the cast fails.
			Class<?> cls = Class.forName(childClassName);
			// The child ID is read from the query's second column.
			for (Long id : ids(sql, parentID, 2)) {
				PersistentObject child = (PersistentObject) cls.getDeclaredConstructor().newInstance();
				child.setID(id);
				children.add(genericLoadInfo(child));
			}
		} catch (ReflectiveOperationException e) {
			ExceptionHandlerServer.handle(e);
		}
		return children;
	}

	/** Replaces the parent's links: the delete takes the parent's ID, the insert the parent's and each child's ID. */
	@Override
	public void updateRelatedChildren(String deleteSql, String insertSql, long parentID, ArrayList children) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(deleteSql);
			stmt.setLong(1, parentID);
			stmt.executeUpdate();
			// The delete statement is closed and cleared so that finally closes only the insert
			// statement.
			DbUtils.close(stmt);
			stmt = null;
			// With null children the parent's links are only deleted; an empty list has the same
			// result.
			if (children != null) {
				stmt = Transaction.getConnection().prepareStatement(insertSql);
				for (Object child : children) {
					stmt.setLong(1, parentID);
					// Each child must be a PersistentObject; its ID fills the second parameter.
					stmt.setLong(2, ((PersistentObject) child).getID());
					stmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static ArrayList<Long> ids(String sql, long param) throws ServerArchipelException {
		return ids(sql, param, 1);
	}

	/**
	 * Binds one long to the first parameter and collects the chosen column of every row in row
	 * order.
	 */
	private static ArrayList<Long> ids(String sql, long param, int column) throws ServerArchipelException {
		ArrayList<Long> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, param);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(column));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
