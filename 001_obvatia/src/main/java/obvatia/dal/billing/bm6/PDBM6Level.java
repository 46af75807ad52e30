/*
 * Generic persistence for one level of BM6 factors. A subclass names the table, its ID column,
 * whether IDs come from a sequence, and any level columns, and the constructor builds every
 * inherited SQL template from these. Columns are always bound and read in one order: the level
 * columns, the four factor columns, then SYSTEMUSER_ID and TIMESTAMP. bindLevel and readLevel in
 * the subclass handle only the level columns. createOrStore chooses update or insert by first
 * checking that the row exists. getDouble and setDouble carry SQL NULL as a Java null for the
 * nullable factors.
 */
package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import obvatia.bl.billing.bm6.BasicPersistentObjectBM6;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of one level of billing-method-6 factors: a table keyed by its ID column with
 * the columns of the level (product, plant...) and the two factors with their changed flags.
 */
public abstract class PDBM6Level<T extends BasicPersistentObjectBM6> extends PersistenceDelegate<T> {

	/**
	 * The two factors, each followed by its Y/N changed flag, in the order that loadInfo reads
	 * them and bind writes them.
	 */
	private static final String FACTORS = "ONEOFFPRICEMULTIPLIER, CHANGEDONEOFFPRICEMULTIPLIER, INVENTORYMAINTPERC, CHANGEDINVENTORYMAINTPERC";

	private final String table;
	private final String idColumn;
	private final String[] levelColumns;
	private final boolean sequenceID;

	/**
	 * @param levelColumns the columns after the ID, bound by {@link #bindLevel} and read by {@link #readLevel}
	 * @param sequenceID true when the ID comes from the table's sequence, false when it is the object's own (e.g. the product's)
	 */
	protected PDBM6Level(String table, String idColumn, boolean sequenceID, String... levelColumns) {
		this.table = table;
		this.idColumn = idColumn;
		this.levelColumns = levelColumns;
		this.sequenceID = sequenceID;
		// Example: with two level columns A and B, cols is "A, B, ". With no level columns it is
		// empty, so no extra comma appears.
		String cols = levelColumns.length == 0 ? "" : String.join(", ", levelColumns) + ", ";
		// The count is one per inserted column: the ID, each level column, four factors,
		// SYSTEMUSER_ID and TIMESTAMP. One level column gives 8.
		CREATE = "insert into " + table + " (" + idColumn + ", " + cols + FACTORS + ", SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(levelColumns.length + 7) + ")";
		// Joining with " = ?, " and adding a trailing " = ?, " gives every level column a
		// placeholder. The ID comes last, so store binds it after everything bind writes.
		STORE = "update " + table + " set " + (levelColumns.length == 0 ? "" : String.join(" = ?, ", levelColumns) + " = ?, ")
				+ "ONEOFFPRICEMULTIPLIER = ?, CHANGEDONEOFFPRICEMULTIPLIER = ?, INVENTORYMAINTPERC = ?, CHANGEDINVENTORYMAINTPERC = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ?";
		// LOAD does not select the ID column, so readLevel starts at index 1 and the factors start
		// at levelColumns.length + 1.
		LOAD = "select " + cols + FACTORS + ", SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + idColumn + " = ?";
		REMOVE = "delete from " + table + " where " + idColumn + " = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + idColumn + " = ? for update";
	}

	/**
	 * Must bind exactly levelColumns.length values from index onward, in levelColumns order,
	 * because bind skips that many positions without checking.
	 */
	protected abstract void bindLevel(PreparedStatement stmt, int index, T po) throws SQLException;

	/**
	 * Reads the level columns from index onward; loadInfo passes 1.
	 */
	protected abstract void readLevel(ResultSet rs, int index, T po) throws SQLException;

	@Override
	public void loadInfo(PreparedStatement stmt, T po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readLevel(rs, 1, po);
			// With two level columns the factors start at 3, SYSTEMUSER_ID is at 7 and TIMESTAMP
			// is at 8.
			int i = levelColumns.length + 1;
			po.setOneOffPriceMultiplier(getDouble(rs, i++));
			// Any flag value other than "Y", including NULL, reads as false.
			po.setChangedOneOffPriceMultiplier("Y".equals(rs.getString(i++)));
			po.setInventoryMaintPerc(getDouble(rs, i++));
			po.setChangedInventoryMaintPerc("Y".equals(rs.getString(i++)));
			po.setSystemUserID(rs.getLong(i++));
			po.setTimestamp(rs.getTimestamp(i));
		}
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// With sequenceID false the object's own ID is inserted, so it must be set before create.
		// With true the ID comes from the sequence named SEQ_ followed by the table name.
		long id = sequenceID ? getSequenceNextVal("SEQ_" + table) : po.getID();
		stmt.setLong(1, id);
		// Binding starts at 2 because the ID takes position 1 in CREATE.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// In STORE the level columns start at 1, and the ID goes at the index bind returns.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		// An update that matches no row is reported as NO_DATA_FOUND, so it cannot go unnoticed.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Returns the index after TIMESTAMP. Example: starting at 1 with one level column, it binds
	 * positions 1 to 7 and returns 8.
	 */
	private int bind(PreparedStatement stmt, int i, T po, long sysUserID) throws SQLException {
		bindLevel(stmt, i, po);
		i += levelColumns.length;
		setDouble(stmt, i++, po.getOneOffPriceMultiplier());
		stmt.setString(i++, po.isChangedOneOffPriceMultiplier() ? "Y" : "N");
		setDouble(stmt, i++, po.getInventoryMaintPerc());
		stmt.setString(i++, po.isChangedInventoryMaintPerc() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		// TIMESTAMP is always set to the current time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Stores the level when its row exists, else creates it. */
	protected void createOrStore(T po) throws ServerArchipelException {
		// An ID of zero or less skips the existence query and goes to create, and the ID that
		// create returns is written back onto the object.
		if (po.getID() > 0 && exists(po.getID())) {
			store(po);
		} else {
			po.setID(create(po));
		}
	}

	private boolean exists(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from " + table + " where " + idColumn + " = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// Any count above zero means the row exists; an empty result reads as false.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns after an error; the row then counts as missing, so
		// createOrStore would insert.
		return false;
	}

	/**
	 * getDouble returns 0 for SQL NULL, so wasNull is checked at once to return null instead.
	 */
	protected static Double getDouble(ResultSet rs, int index) throws SQLException {
		double v = rs.getDouble(index);
		return rs.wasNull() ? null : Double.valueOf(v);
	}

	protected static void setDouble(PreparedStatement stmt, int index, Double value) throws SQLException {
		if (value == null) {
			// A null factor is written as SQL NULL of type NUMERIC, not as 0.
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setDouble(index, value.doubleValue());
		}
	}
}
