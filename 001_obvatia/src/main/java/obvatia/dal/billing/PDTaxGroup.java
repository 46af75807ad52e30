/*
 * Maps TAXGROUP rows and their TAXGROUP_DESC descriptions to TaxGroup objects, and finds tax
 * groups through invoice line subtypes, states, relation tables and customer settings. read and
 * bind share one column order, which is used to read SELECT and LOAD results and to bind CREATE
 * and STORE. create and store write the main row first and the descriptions second, under the same
 * id. Lookups that need one group go through first, which reads only an id and then loads the full
 * group with loadInfo. List lookups go through select, which reads every row with read and then
 * loads that group's descriptions.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Tax groups per country with their current and coming rate (TAXGROUP, descriptions in TAXGROUP_DESC).
 */
@Repository
public class PDTaxGroup extends PersistenceDelegate<TaxGroup> implements IPDTaxGroup {

	/**
	 * This order is the order read uses after the id and the order bind writes, so adding or
	 * moving a column means changing SELECT, STORE, read and bind together.
	 */
	private static final String COLUMNS = "CODE, COUNTRY_ID, TAXRATE, NEWTAXRATE, NEWTAXRATESTARTDATE, TURNOVERGROUP_ID, NOTALLOCATABLETURNOVERGROUP_ID";
	/**
	 * TAXGROUP_ID comes first and SYSTEMUSER_ID and TIMESTAMP come last, matching indexes 1 to 10
	 * in read.
	 */
	private static final String SELECT = "select TAXGROUP_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from TAXGROUP";
	/**
	 * Ordered by subtype because the caller takes only the first row, so the lowest subtype with a
	 * tax group in the country wins.
	 */
	private static final String FOR_LINETYPE = "select ILST.TAXGROUP_ID from INVOICELINESUBTYPETAX ILST, INVOICELINESUBTYPE ILS"
			+ " where ILS.INVOICELINESUBTYPE_ID = ILST.INVOICELINESUBTYPE_ID and ILS.INVOICELINETYPE_ID = ? and ILST.COUNTRY_ID = ?"
			+ " order by ILS.SUBTYPE";
	/**
	 * Returns the line type number (ILT.TYPE, not its id), the subtype and the tax group, which
	 * getTaxGroupPerInvoiceLineSubType uses to build its map key.
	 */
	private static final String PER_SUBTYPE = "select ILT.TYPE, ILS.SUBTYPE, ILST.TAXGROUP_ID from INVOICELINESUBTYPETAX ILST, INVOICELINESUBTYPE ILS, INVOICELINETYPE ILT"
			+ " where ILS.INVOICELINESUBTYPE_ID = ILST.INVOICELINESUBTYPE_ID and ILT.INVOICELINETYPE_ID = ILS.INVOICELINETYPE_ID and ILST.COUNTRY_ID = ?";
	private static final String RELATED = "select TAXGROUP_ID from TAXGROUPRELATION where TYPE = ? and PARENT_ID = ? and COUNTRY_ID = ?";
	/**
	 * The tax type is bound twice, so 0 matches every TAXTYPE. Rows must have started by the given
	 * date. Descending order with nulls last puts the latest start first: with rows starting 5 and
	 * 9 days before the date, the 5-day one wins, and an undated row is used only when no dated
	 * row applies.
	 */
	private static final String RELATED_CUSTOMER = "select TAXGROUP_ID from CUSTOMERTAXGROUP where CUSTOMER_ID = ? and TYPE = ? and PARENT_ID = ?"
			+ " and (? = 0 or TAXTYPE = ?) and (STARTDATE is null or STARTDATE <= ?) order by STARTDATE desc nulls last";

	/**
	 * Bound to TAXGROUP_DESC in the constructor, before any load or store uses it.
	 */
	private final DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();

	public PDTaxGroup() {
		// Ten placeholders: the id, the seven COLUMNS, the user and the timestamp.
		CREATE = "insert into TAXGROUP (TAXGROUP_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		// Uses the same nine values as CREATE without the id, and puts the id last, so one bind
		// method serves both statements.
		STORE = "update TAXGROUP set CODE = ?, COUNTRY_ID = ?, TAXRATE = ?, NEWTAXRATE = ?, NEWTAXRATESTARTDATE = ?, TURNOVERGROUP_ID = ?,"
				+ " NOTALLOCATABLETURNOVERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TAXGROUP_ID = ?";
		LOAD = SELECT + " where TAXGROUP_ID = ?";
		REMOVE = "delete from TAXGROUP where TAXGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TAXGROUP where TAXGROUP_ID = ? for update";
		descriptions.initialize("TAXGROUP_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TaxGroup po) throws Exception {
		// A missing id raises an SQLException carrying NO_DATA_FOUND rather than leaving the
		// object empty.
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
		po.setAllDescriptions(descriptions.loadDescriptions(po.getID()));
	}

	/**
	 * Reads one SELECT-shaped row starting at index 1. wasNull is checked right after each
	 * nullable getLong, because getLong returns 0 for SQL NULL.
	 */
	private static void read(ResultSet rs, TaxGroup po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		long country = rs.getLong(i++);
		po.setCountry(rs.wasNull() ? null : new Country(country));
		// getDouble also returns 0 for NULL, so a missing rate is read as 0.
		po.setTaxRate(rs.getDouble(i++));
		po.setNewTaxRate(rs.getDouble(i++));
		po.setNewTaxRateStartDate(rs.getTimestamp(i++));
		long tg = rs.getLong(i++);
		po.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(tg));
		long na = rs.getLong(i++);
		po.setNotAllocatableTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(na));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i));
	}

	@Override
	public long create(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		// The id is taken from the sequence before the insert, so the descriptions stored
		// afterwards can refer to the new row.
		long id = getSequenceNextVal("SEQ_TAXGROUP");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		descriptions.storeDescriptions(id, sysUserID, po.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		// bind starts at 1 and fills nine values, so it returns 10, the index of the id in STORE's
		// where clause.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
		descriptions.storeDescriptions(po.getID(), sysUserID, po.getAllDescriptions());
	}

	/**
	 * Binds the nine shared values from index i and returns the next free index: 11 when called
	 * from create (start 2), 10 when called from store (start 1).
	 */
	private static int bind(PreparedStatement stmt, int i, TaxGroup po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getCode());
		setID(stmt, i++, po.getCountry());
		stmt.setDouble(i++, po.getTaxRate());
		stmt.setDouble(i++, po.getNewTaxRate());
		stmt.setTimestamp(i++, po.getNewTaxRateStartDate());
		setID(stmt, i++, po.getTurnoverGroup());
		setID(stmt, i++, po.getNotAllocatableTurnoverGroup());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is always the current time, not the one held by the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * A missing referenced object is written as a NUMERIC NULL, mirroring the wasNull checks in
	 * read.
	 */
	private static void setID(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	@Override
	public List<TaxGroup> loadTaxGroupsForAllCountries() throws ServerArchipelException {
		return select(SELECT + " order by COUNTRY_ID, CODE");
	}

	@Override
	public List<TaxGroup> loadTaxGroupsForCountry(long countryID) throws ServerArchipelException {
		return select(SELECT + " where COUNTRY_ID = ? order by CODE", countryID);
	}

	@Override
	public TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException {
		// Loads every group of the country, descriptions included, and scans them. The match is
		// exact and case-sensitive; a null code never matches.
		for (TaxGroup tg : loadTaxGroupsForCountry(countryID)) {
			if (tg.getCode() != null && tg.getCode().equals(code)) {
				return tg;
			}
		}
		return null;
	}

	/** The turnover group of the tax with the code: for a credit the group that cannot be allocated, when it has one. */
	@Override
	public TurnoverGroup getTurnoverForTax(List<TaxGroup> taxes, String taxCode, boolean credit) {
		// Example: for code "A", where group A has a turnover group and a non-allocatable group, a
		// credit gets the non-allocatable group and a debit gets the turnover group. A credit on a
		// group without a non-allocatable group falls back to the turnover group.
		if (taxes == null || taxCode == null) {
			return null;
		}
		for (TaxGroup tg : taxes) {
			if (taxCode.equals(tg.getCode())) {
				return credit && tg.getNotAllocatableTurnoverGroup() != null ? tg.getNotAllocatableTurnoverGroup() : tg.getTurnoverGroup();
			}
		}
		return null;
	}

	/** The tax group of the invoice line type in the country (from its first subtype with a tax group there). */
	@Override
	public TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(long customerID, long productID, long countryID, long invoiceLineTypeID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(FOR_LINETYPE);
			stmt.setLong(1, invoiceLineTypeID);
			stmt.setLong(2, countryID);
			rs = stmt.executeQuery();
			// Only the first subtype row is used; the group is then reloaded in full by its id.
			if (rs.next()) {
				TaxGroup tg = new TaxGroup(rs.getLong(1));
				loadInfo(tg);
				return tg;
			}
		} catch (Exception e) {
			// If handle returns without throwing, the method falls through and returns null.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** The tax groups allowed in the state for the invoice line type (US taxes). */
	@Override
	public ArrayList<TaxGroup> loadStatesTaxGroups(long statesID, long invoiceLineTypeID) throws ServerArchipelException {
		// Copied into an ArrayList because this method returns that concrete type.
		return new ArrayList<>(select(SELECT + " where TAXGROUP_ID in (select TAXGROUP_ID from STATESTAXGROUP where STATES_ID = ? and INVOICELINETYPE_ID = ?)"
				+ " order by CODE", statesID, invoiceLineTypeID));
	}

	/** The tax groups of the country per invoice line subtype, keyed "invoice line type number*subtype". */
	@Override
	public HashMap<String, TaxGroup> getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException {
		HashMap<String, TaxGroup> result = new HashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(PER_SUBTYPE);
			stmt.setLong(1, countryID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TaxGroup tg = new TaxGroup(rs.getLong(3));
				loadInfo(tg);
				// Example: line type 3, subtype 7 gives the key "3*7". If a key repeats, the later
				// row replaces the earlier one.
				result.put(rs.getInt(1) + "*" + rs.getInt(2), tg);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The tax group set in the country for a product (type 2), weighing category (3) or invoice line type (4). */
	@Override
	public TaxGroup getRelatedTaxGroup(int type, long parentID, long countryID) throws ServerArchipelException {
		// The parameters follow RELATED's placeholder order: type, parent, country.
		return first(RELATED, type, parentID, countryID);
	}

	/** The tax group set on the customer for the object (see getRelatedTaxGroup), of the tax type (0: any), in force at the end date. */
	@Override
	public TaxGroup getRelatedTaxGroupPerCustomer(int type, long parentID, long customerID, int taxType, Date endDate) throws ServerArchipelException {
		// A null end date means the current time. taxType appears twice to fill both placeholders
		// of the "(? = 0 or TAXTYPE = ?)" test.
		return first(RELATED_CUSTOMER, customerID, type, parentID, taxType, taxType,
				new Timestamp(endDate != null ? endDate.getTime() : System.currentTimeMillis()));
	}

	/**
	 * Parameters are bound with setObject in order, so ints, longs and the Timestamp each keep
	 * their own JDBC type. Only the first row is used. Null is returned when there is no row, or
	 * when handle returns after an error.
	 */
	private TaxGroup first(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				TaxGroup tg = new TaxGroup(rs.getLong(1));
				loadInfo(tg);
				return tg;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Parameters are bound as longs in order. Each row is built from the result set itself, with
	 * no second query, but descriptions are loaded once per row. A partial list may be returned if
	 * handle returns after an error.
	 */
	private List<TaxGroup> select(String sql, long... params) throws ServerArchipelException {
		List<TaxGroup> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TaxGroup tg = new TaxGroup();
				read(rs, tg);
				tg.setAllDescriptions(descriptions.loadDescriptions(tg.getID()));
				result.add(tg);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
