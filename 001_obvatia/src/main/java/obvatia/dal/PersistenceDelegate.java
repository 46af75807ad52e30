package obvatia.dal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.ResolvableType;

import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

/**
 * Base of the persistence delegates: runs the statements a subclass sets in its constructor
 * ({@link #CREATE}, {@link #STORE}, {@link #REMOVE}, {@link #LOAD}, {@link #LOCK_AND_GET_UPD_INFO})
 * on the connection of the current {@link Transaction} and calls the subclass to bind and read the
 * columns. A store first locks the row and refuses the update when SYSTEMUSER_ID/TIMESTAMP differ
 * from those the object was read with. Fields of bean types (e.g. <code>IPD*</code>) are filled
 * from the Spring context when the bean is made.
 * <p>
 * New ids come from the sequence <code>&lt;TABLE&gt;_SEQ</code> ({@link #getTableNextID(String)}).
 */
public abstract class PersistenceDelegate<T extends PersistentObject> implements IPersistenceDelegate<T>, IDynamicSqlHelper {

	/** Insert statement; its binding is done by {@link #create(PreparedStatement, PersistentObject, long)}. */
	protected String CREATE;
	/** Update statement; its binding is done by {@link #store(PreparedStatement, PersistentObject, long)}. */
	protected String STORE;
	/** Delete statement with the id as its only parameter. */
	protected String REMOVE;
	/** Select of one row; {@link #loadInfo(PreparedStatement, PersistentObject)} binds the id and reads it. */
	protected String LOAD;
	/** The columns of the delegate's table, comma separated, for subclasses that list them once. */
	protected String TABLE_FIELDS;
	/** Select of SYSTEMUSER_ID, TIMESTAMP of one row (by id) FOR UPDATE. */
	protected String LOCK_AND_GET_UPD_INFO;

	/**
	 * Oracle allows at most 1000 values in one IN list; longer lists are split, e.g. 2500 values
	 * into lists of 1000, 1000 and 500 joined by or.
	 */
	private static final int MAX_IN_LIST = 1000;

	/** Builds this delegate's paged list queries. */
	protected PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());

	/** The logger of the concrete delegate. */
	protected final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(getClass());

	/**
	 * Extra columns of the paged list queries: each row lists the list column indexes that need it
	 * and, last, the SQL expression; a row is selected when one of its columns is visible.
	 */
	protected Object[][] additionalColumnsByRowNum = new Object[0][];

	/** Groups of list column indexes that show the same SQL expression. */
	protected int[][] duplicateColumnsByRowNum = new int[0][];

	/** Whether the create running on this thread logs a duplicate key (see {@link #create(PersistentObject, boolean)}). */
	private final ThreadLocal<Boolean> logUniqueConstrainedException = ThreadLocal.withInitial(() -> Boolean.TRUE);

	/** Binds the object's id to the LOAD statement, runs it and reads the row into the object. */
	public abstract void loadInfo(PreparedStatement stmt, T po) throws Exception;

	/** Binds the object to the CREATE statement and runs it; returns the new id. */
	public abstract long create(PreparedStatement stmt, T po, long sysUserID) throws Exception;

	/** Binds the object to the STORE statement and runs it. */
	public abstract void store(PreparedStatement stmt, T po, long sysUserID) throws Exception;

	/** Loads what belongs to the object besides its own row; nothing by default. */
	@Override
	public void loadDetails(T po) throws ServerArchipelException {
	}

	/** The column for a property name used in selection criteria. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Delegates that take selection criteria override this; otherwise getSQLWhere fails on the
		// first condition.
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** The SQL expression of a list column, for the delegates whose lists have chosen columns. */
	@Override
	public String getDBColumnNameByIndex(int index) {
		throw new IllegalArgumentException("Wrong column index : " + index);
	}

	@Override
	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return additionalColumnsByRowNum;
	}

	@Override
	public int[][] getDuplicateColumnsByRowNumOverride() {
		return duplicateColumnsByRowNum;
	}

	/** Whether the criteria ask for the row count of a paged list (its first request, begin row 0). */
	public static boolean isCountSelect(SelectionCriteria sc) {
		// Begin row 0 marks the count request; doBindRowLoadVariables then binds no row range.
		return sc != null && sc.getBeginRow() == 0;
	}

	/** Per list column index below n: whether the criteria show it (all when they choose none). */
	public static boolean[] getVisibleColumns(SelectionCriteria sc, int n) {
		boolean[] visible = new boolean[n];
		// No chosen columns means all are visible; an empty list means none are.
		if (sc == null || sc.getVisibleColumns() == null) {
			java.util.Arrays.fill(visible, true);
		} else {
			for (Integer i : sc.getVisibleColumns()) {
				// Indexes outside 0..n-1 and nulls are ignored.
				if (i != null && i >= 0 && i < n) {
					visible[i] = true;
				}
			}
		}
		return visible;
	}

	/** Per list column index below n: whether the criteria order by it. */
	public static boolean[] getOrdereredColumns(SelectionCriteria sc, int n) {
		boolean[] ordered = new boolean[n];
		if (sc != null && sc.getOrderedColumns() != null) {
			for (Integer i : sc.getOrderedColumns()) {
				// A negative entry marks the column of its absolute value: -3 and 3 both set index
				// 3.
				if (i != null && Math.abs(i) < n) {
					ordered[Math.abs(i)] = true;
				}
			}
		}
		return ordered;
	}

	/** Per row of {@link #additionalColumnsByRowNum}: whether one of its list columns is visible. */
	public boolean[] getVisibleAdditionalColumns(SelectionCriteria sc) {
		return PersistenceDelegateHelper.visibleAdditionalColumns(sc, getAdditionalColumnsByRowNumOverride());
	}

	/** "(?, ?, ..., ?)" with n placeholders. */
	public static String addMarksInSQLStatement(int n) {
		return "(" + getParams(n) + ")";
	}

	/**
	 * One condition with the value written in as a literal: "column op value"; with ignoreCase
	 * text is compared in upper case. The property names the condition (for messages).
	 */
	public static String getOneWhereClause(String property, String column, int relOperator, Object value, boolean ignoreCase) {
		// Only text values are put in upper case; numbers and dates are compared as they are.
		boolean text = value instanceof String || value instanceof Character;
		boolean upper = ignoreCase && text;
		String col = upper ? "upper(" + column.trim() + ")" : column.trim();
		// LIKE is written here because getSQLCondition always puts both sides in upper case, even
		// without ignoreCase.
		if (relOperator == SelectionCriteria.LIKE) {
			return col + " like " + (upper ? "upper(" + literal(value) + ")" : literal(value));
		}
		// The condition comes with placeholders, which the loop below replaces by literals in
		// order: an IN on [1, 2] gives "ID in (1, 2)", an equal on "x" with ignoreCase gives
		// "upper(NAME) = upper('x')".
		String cond = getSQLCondition(col, new SelectionCriteria.ConditionObject(property, relOperator, value, 9));
		java.util.Iterator<?> values = value instanceof Collection ? ((Collection<?>) value).iterator()
				: java.util.Collections.singletonList(value).iterator();
		StringBuilder sb = new StringBuilder();
		for (char c : cond.toCharArray()) {
			// A condition without placeholders (is null, is not null) keeps its text and the value
			// is not used.
			if (c == '?' && values.hasNext()) {
				String lit = literal(values.next());
				sb.append(upper ? "upper(" + lit + ")" : lit);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** One condition "column op ?" whose value is bound later. */
	public static String getOneWhereClause(String property, String column, int relOperator) {
		return getSQLCondition(column.trim(), new SelectionCriteria.ConditionObject(property, relOperator, null, 9));
	}

	/** A value as an SQL literal: text quoted, dates as timestamps, booleans as 'Y'/'N'. */
	public static String literal(Object v) {
		// Written as the literal null, so "= null" matches no row; is null needs IS_NULL.
		if (v == null) {
			return "null";
		}
		if (v instanceof Number) {
			return v.toString();
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? "'Y'" : "'N'";
		}
		if (v instanceof java.util.Date) {
			// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", the form a TIMESTAMP literal
			// takes.
			return "TIMESTAMP '" + new Timestamp(((java.util.Date) v).getTime()) + "'";
		}
		// Quotes are doubled, so O'Neil becomes 'O''Neil'.
		return "'" + v.toString().replace("'", "''") + "'";
	}

	/** "(column = v1 or column = v2 ...)" with the values written in; negated: "(column <> v1 and ...)". */
	public static String getEquivalentORStatement(String column, List<?> values, boolean negate) {
		if (values == null || values.isEmpty()) {
			// An empty list matches no row, negated every row.
			return negate ? "1=1" : "1=0";
		}
		StringBuilder sb = new StringBuilder("(");
		for (Object v : values) {
			sb.append(sb.length() > 1 ? (negate ? " and " : " or ") : "").append(column).append(negate ? " <> " : " = ").append(literal(v));
		}
		return sb.append(')').toString();
	}

	/** "column in (v1, v2 ...)" with the values written in, at most 1000 per list; negated "not in". */
	public static String getEquivalentINStatement(String column, List<?> values, boolean negate) {
		if (values == null || values.isEmpty()) {
			return negate ? "1=1" : "1=0";
		}
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			// Every 1000 values a new list starts: 1500 values give "(C in (v1, ..., v1000) or C
			// in (v1001, ..., v1500))"; negated, "not in" lists joined by and.
			if (i % MAX_IN_LIST == 0) {
				sb.append(i == 0 ? "" : negate ? ") and " : ") or ").append(column).append(negate ? " not in (" : " in (");
			} else {
				sb.append(", ");
			}
			sb.append(literal(values.get(i)));
		}
		return sb.append("))").toString();
	}

	/** The value bound for the criteria's i-th condition (as {@link #bindValue} binds it). */
	public static Object getBinding(int i, SelectionCriteria sc) {
		// The same conversions as bindValue, so a value shown or compared in Java equals the one
		// bound.
		Object v = sc.getCondition(i).value;
		if (v instanceof Boolean) {
			return (Boolean) v ? "Y" : "N";
		}
		if (v instanceof Character) {
			return v.toString();
		}
		if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
			return new Timestamp(((java.util.Date) v).getTime());
		}
		return v;
	}

	/** The text of a character stream (a CLOB column); null for null. */
	public static String getStrFromReader(java.io.Reader reader) throws java.io.IOException {
		if (reader == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		// read returns -1 at the end of the stream.
		for (int n = reader.read(buf); n >= 0; n = reader.read(buf)) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	/** Same as {@link #getStrFromReader(java.io.Reader)}. */
	public static String saveReader(java.io.Reader reader) throws java.io.IOException {
		return getStrFromReader(reader);
	}

	/** Deletes the rows of the table whose columns equal the values. */
	public void removeRecords(String tableName, List<String> columns, List<?> values) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("delete from ").append(tableName).append(" where ");
		// Columns and values pair by position and must be as many.
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? " and " : "").append(columns.get(i)).append(" = ?");
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				bindValue(stmt, i + 1, values.get(i));
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Creates the object (as {@link #create(PersistentObject)}); returns the new id. */
	@Override
	public long createInfo(T po) throws ServerArchipelException {
		return create(po);
	}

	/** Whether a duplicate key of the create running on this thread is to be logged. */
	protected boolean isLogUniqueConstrainedException() {
		return logUniqueConstrainedException.get();
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no collection query");
	}

	protected void actionsBeforeCreatePO(T po) throws ServerArchipelException {
	}

	protected void actionsAfterCreatePO(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeStorePO(T po) throws ServerArchipelException {
	}

	protected void actionsAfterStorePO(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
	}

	protected void actionsAfterRemovePO(long id) throws ServerArchipelException {
	}

	@Override
	public void load(T po) throws ServerArchipelException {
		load(po, true);
	}

	@Override
	public void load(T po, boolean logNoDataFoundException) throws ServerArchipelException {
		// An object of the same class and id already in the transaction's cache is copied into
		// this one instead of read; when the cached object is this one, it is read again.
		PersistentObject cached = Transaction.getCached(po.getClass(), po.getID());
		if (cached != null && cached != po) {
			copyState(cached, po);
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			loadInfo(stmt, po);
			loadDetails(po);
			// Cached only after its details are loaded, so a cache hit gets the whole object.
			Transaction.putCached(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, null, null, true, logNoDataFoundException);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void loadInfo(T po) throws ServerArchipelException {
		loadInfo(po, true);
	}

	@Override
	public void loadInfo(T po, boolean logNoDataFoundException) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			loadInfo(stmt, po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, null, null, true, logNoDataFoundException);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(T po) throws ServerArchipelException {
		return doCreate(po, true);
	}

	@Override
	public long create(T po, boolean logUniqueConstrainedException) throws ServerArchipelException {
		// Set before and removed in finally, so the flag of this call does not stay on the thread
		// for later creates.
		this.logUniqueConstrainedException.set(logUniqueConstrainedException);
		try {
			return doCreate(po, logUniqueConstrainedException);
		} finally {
			this.logUniqueConstrainedException.remove();
		}
	}

	private long doCreate(T po, boolean logUniqueConstrainedException) throws ServerArchipelException {
		PreparedStatement stmt = null;
		long id = 0;
		try {
			actionsBeforeCreatePO(po);
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			id = create(stmt, po, getSysUserID());
			// An id of 0 or less leaves the object's id as the subclass set it.
			if (id > 0) {
				po.setID(id);
			}
			// The object carries the user who wrote it, as the row does.
			po.setSystemUserID(getSysUserID());
			actionsAfterCreatePO(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, null, null, true, logUniqueConstrainedException);
		} finally {
			DbUtils.close(stmt);
		}
		return id;
	}

	@Override
	public void store(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Runs before the hooks and the update; the row lock taken there holds until the
			// transaction ends.
			checkNotChanged(po);
			actionsBeforeStorePO(po);
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, po, getSysUserID());
			// Only the user id is set on the object here.
			po.setSystemUserID(getSysUserID());
			Transaction.putCached(po);
			actionsAfterStorePO(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void storeInfo(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Unlike store: no lock, no check for changes, no hooks and no user set on the object.
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, po, getSysUserID());
			Transaction.putCached(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void remove(T po) throws ServerArchipelException {
		remove(po.getID());
	}

	@Override
	public void remove(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			actionsBeforeRemovePO(id);
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, id);
			stmt.executeUpdate();
			// Dropped from the cache so a later load in the transaction reads the database.
			Transaction.removeCached(id);
			actionsAfterRemovePO(id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Locks the row and refuses the change (RecordChangedException) when it was changed since the
	 * object was read; objects read without update info are not checked.
	 */
	private void checkNotChanged(T po) throws ServerArchipelException {
		// Without a lock statement or a timestamp read with the object there is nothing to
		// compare, and the update runs as is.
		if (LOCK_AND_GET_UPD_INFO == null || po.getTimestamp() == null) {
			return;
		}
		POUpdateInfo info = lockAndGetUpdateInfo(po);
		if (info != null && !info.sameAs(po.getSystemUserID(), po.getTimestamp())) {
			throw new RecordChangedException(info);
		}
	}

	@Override
	public POUpdateInfo lockAndGetUpdateInfo(T po) throws ServerArchipelException {
		// No wait option: the FOR UPDATE waits for other locks.
		return lockAndGetUpdateInfo(po, "");
	}

	@Override
	public POUpdateInfo lockAndGetUpdateInfo(T po, String waitOption) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The option follows the lock statement: "... for update" becomes "... for update
			// NOWAIT".
			String sql = LOCK_AND_GET_UPD_INFO + (waitOption == null ? "" : " " + waitOption);
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is raised with the NO_DATA_FOUND code, so it is handled as a
				// failed load is.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Who changed the row of the table (id column TABLE_ID) last and when. */
	public static POUpdateInfo getPOUpdateInfo(String tableName, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select SYSTEMUSER_ID, TIMESTAMP from " + tableName + " where " + tableName + "_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// Integer.MIN_VALUE stands for no type given: the value is bound by its Java type, a null
		// as a VARCHAR null.
		updateColumn(tableName, columnName, id, value, value == null ? java.sql.Types.VARCHAR : Integer.MIN_VALUE);
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update " + tableName + " set " + columnName + " = ? where " + tableName + "_ID = ?");
			if (value == null) {
				stmt.setNull(1, sqlType);
			} else if (sqlType == Integer.MIN_VALUE) {
				bindValue(stmt, 1, value);
			} else {
				// A plain java.util.Date is bound as a Timestamp so its time of day is kept.
				stmt.setObject(1, value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof Timestamp)
						? new Timestamp(((java.util.Date) value).getTime()) : value, sqlType);
			}
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateColumn(String tableName, String keyColumn, long keyValue, String columnName, Object value, int expectedRows) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update " + tableName + " set " + columnName + " = ? where " + keyColumn + " = ?");
			bindValue(stmt, 1, value);
			stmt.setLong(2, keyValue);
			int rows = stmt.executeUpdate();
			// Only a warning; the rows updated stay updated.
			if (rows != expectedRows) {
				org.apache.log4j.Logger.getLogger(getClass()).warn(tableName + "." + columnName + ": " + rows + " rows updated for "
						+ keyColumn + " = " + keyValue + ", " + expectedRows + " expected");
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Who changed this delegate's object with the id last and when, read with the lock statement's columns. */
	@Override
	public POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The lock statement without its FOR UPDATE and what follows (NOWAIT...),
			// case-insensitive, so the row is read without locking; no row gives null, not an
			// error.
			stmt = Transaction.getConnection().prepareStatement(LOCK_AND_GET_UPD_INFO.replaceAll("(?i)\\s+for\\s+update.*$", ""));
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2)) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** By default the object's own id when its row exists (delegates with a unique key look it up), else -1. */
	@Override
	public long getUnique(T po) throws ServerArchipelException {
		// Needs the lock statement to look the row up; without it every object gives -1.
		return po != null && LOCK_AND_GET_UPD_INFO != null && getPOUpdateInfo(po.getID()) != null ? po.getID() : -1;
	}

	/** The next id for a row of the table, from the sequence TABLE_SEQ. */
	public long getTableNextID(Connection con, String tableName) throws SQLException {
		// Ids come from the Oracle sequence TABLE_SEQ, e.g. ORDERS_SEQ for ORDERS.
		try (PreparedStatement stmt = con.prepareStatement("select " + tableName + "_SEQ.nextval from dual");
				ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	public long getTableNextID(String tableName) throws SQLException {
		return getTableNextID(Transaction.getConnection(), tableName);
	}

	@Override
	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException {
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement("select " + sequenceName + ".nextval from dual");
				ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// -1 tells a failure apart from a sequence value.
			return -1;
		}
	}

	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		return selectOneColumnGeneric(Transaction.getConnection(), sql, null);
	}

	@Override
	public Object selectOneColumnGeneric(String sql, SelectionCriteria sc) throws ServerArchipelException {
		return selectOneColumnGeneric(Transaction.getConnection(), sql, sc);
	}

	/**
	 * The first column of the first row, the criteria's condition values bound in order; null when no row.
	 * SQL without placeholders ("... where 1 = 1") gets the conditions appended with AND, their fields
	 * taken as column names.
	 */
	public Object selectOneColumnGeneric(Connection con, String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only SQL without placeholders gets the conditions, each as " AND FIELD op ?", so it
			// must end in a where clause: "select count(*) from T where 1 = 1" with an equal on
			// STATUS becomes "... where 1 = 1 AND STATUS = ?".
			if (sc != null && sql.indexOf('?') < 0) {
				for (int i = 0; i < sc.getNoConditions(); i++) {
					SelectionCriteria.ConditionObject co = sc.getCondition(i);
					sql += " AND " + getSQLCondition(co.field, co);
				}
			}
			stmt = con.prepareStatement(sql);
			if (sc != null) {
				// Bound in both cases; SQL with its own placeholders must have them in the order
				// of the conditions.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** As {@link #selectOneColumnGeneric(String, SelectionCriteria)}, the value converted to the type. */
	public Object selectOneColumnGeneric(String sql, SelectionCriteria sc, Class<?> type) throws ServerArchipelException {
		Object o = selectOneColumnGeneric(sql, sc);
		// Other pairs are returned unchanged, so the caller's cast can still fail; e.g. a
		// BigDecimal 5 asked as Long gives 5L.
		if (o == null || type.isInstance(o)) {
			return o;
		}
		if (type == String.class) {
			return o.toString();
		}
		if (type == Timestamp.class && o instanceof java.time.temporal.TemporalAccessor) {
			// LocalDateTime.from needs both date and time; a value with a date only throws
			// DateTimeException.
			return Timestamp.valueOf(java.time.LocalDateTime.from((java.time.temporal.TemporalAccessor) o));
		}
		if (o instanceof Number) {
			Number n = (Number) o;
			if (type == Long.class) {
				return n.longValue();
			}
			if (type == Integer.class) {
				return n.intValue();
			}
			if (type == Double.class) {
				return n.doubleValue();
			}
		}
		return o;
	}

	/**
	 * The where clause for the criteria's conditions, joined with AND (without "where"), with the
	 * columns from {@link #getDBColumnByProperty(String)}; null when there are no conditions.
	 */
	@Override
	public String getSQLWhere(SelectionCriteria sc) {
		if (sc == null || sc.getNoConditions() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(getSQLCondition(co));
		}
		return sb.toString();
	}

	/** The SQL condition of one criterion: on the column of its property. */
	protected String getSQLCondition(SelectionCriteria.ConditionObject co) {
		return getSQLCondition(getDBColumnByProperty(co.field), co);
	}

	/** One condition: the column, the operator and its placeholder(s). */
	protected static String getSQLCondition(String column, SelectionCriteria.ConditionObject co) {
		switch (co.relOperator) {
		case SelectionCriteria.NOT_EQUAL:
			return column + " <> ?";
		case SelectionCriteria.GREATER:
			return column + " > ?";
		case SelectionCriteria.GREATER_OR_EQUAL:
			return column + " >= ?";
		case SelectionCriteria.LESS_OR_EQUAL:
			return column + " <= ?";
		case SelectionCriteria.LESS:
			return column + " < ?";
		case SelectionCriteria.LIKE:
			// Always case-insensitive, on both the column and the value.
			return "upper(" + column + ") like upper(?)";
		case SelectionCriteria.IS_NULL:
			return column + " is null";
		case SelectionCriteria.IS_NOT_NULL:
			return column + " is not null";
		case SelectionCriteria.IN:
			// One placeholder per value of a collection, one for a single value; an empty
			// collection gives "1=0" and doBindVariables binds nothing for it. The list is not
			// split at 1000.
			int n = co.value instanceof Collection ? ((Collection<?>) co.value).size() : 1;
			return n == 0 ? "1=0" : column + " in (" + getParams(n) + ")";
		default:
			return column + " = ?";
		}
	}

	/** Binds the criteria's condition values from parameter 1 on. */
	public void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		doBindVariables(1, stmt, sc);
	}

	/** Binds the criteria's condition values from the given parameter index on; returns the next index. */
	public int doBindVariables(int index, PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		for (int i = 0; i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			// These must be the conditions getSQLCondition writes without a placeholder, or the
			// values shift onto the wrong parameters.
			if (co.relOperator == SelectionCriteria.IS_NULL || co.relOperator == SelectionCriteria.IS_NOT_NULL) {
				continue;
			}
			// Matches getSQLCondition: a collection binds one value per placeholder, anything else
			// one value.
			if (co.relOperator == SelectionCriteria.IN && co.value instanceof Collection) {
				for (Object v : (Collection<?>) co.value) {
					bindValue(stmt, index++, v);
				}
			} else {
				bindValue(stmt, index++, co.value);
			}
		}
		return index;
	}

	/** Binds one value: dates as timestamps, booleans as 'Y'/'N', characters as strings. */
	public static void bindValue(PreparedStatement stmt, int index, Object value) throws SQLException {
		if (value == null) {
			stmt.setNull(index, java.sql.Types.VARCHAR);
		} else if (value instanceof Boolean) {
			// 'Y'/'N' as literal and getBinding write them.
			stmt.setString(index, (Boolean) value ? "Y" : "N");
		} else if (value instanceof Character) {
			stmt.setString(index, value.toString());
		} else if (value instanceof java.sql.Date || value instanceof Timestamp) {
			stmt.setObject(index, value);
		} else if (value instanceof java.util.Date) {
			stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else {
			stmt.setObject(index, value);
		}
	}

	/**
	 * Binds the row range of the criteria (begin, end; no end when 0) to the last two parameters
	 * of a paged query from {@link PersistenceDelegateHelper}; a count select has none.
	 */
	public static void doBindRowLoadVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		if (isCountSelect(sc)) {
			return;
		}
		// The range is always the last two parameters: with 5, the begin row is bound to 4 and the
		// end row to 5.
		int count = stmt.getParameterMetaData().getParameterCount();
		stmt.setLong(count - 1, sc.getBeginRow());
		// No end row means no upper bound, hence Long.MAX_VALUE.
		stmt.setLong(count, sc.getEndRow() > 0 ? sc.getEndRow() : Long.MAX_VALUE);
	}

	/** "?, ?, ..., ?" with n placeholders. */
	public static String getParams(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	/**
	 * A sub-select of the description of the row in the language from TABLE_DESC, joined on
	 * TABLE_ID = idColumn (a link name such as PRODUCT_LINK stands for its table); the language
	 * is a bind parameter.
	 */
	public static String getCFsDescriptionSubSelect(String idColumn, String table) {
		return getCFsDescriptionSubSelect(idColumn, table, "?");
	}

	/** As {@link #getCFsDescriptionSubSelect(String, String)} with the language id (or "?") given. */
	public static String getCFsDescriptionSubSelect(String idColumn, String table, String languageID) {
		// PRODUCT_LINK reads from PRODUCT_DESC joined on PRODUCT_ID.
		String t = table.toUpperCase(Locale.ROOT).replaceFirst("_LINK$", "");
		return "(select CFSDESC.DESCRIPTION from " + t + "_DESC CFSDESC where CFSDESC." + t + "_ID = " + idColumn
				+ " and CFSDESC.LANGUAGE_ID = " + languageID + ")";
	}

	/** As {@link #getCFsDescriptionSubSelect(String, String, String)} for the long description (LONGDESCRIPTION of TABLE_DESC). */
	public static String getCFsLongDescriptionSubSelect(String idColumn, String table, String languageID) {
		// The table name is used as given, without the _LINK step of the short description.
		String t = table.toUpperCase(Locale.ROOT);
		return "(select CFSDESC.LONGDESCRIPTION from " + t + "_DESC CFSDESC where CFSDESC." + t + "_ID = " + idColumn
				+ " and CFSDESC.LANGUAGE_ID = " + languageID + ")";
	}

	/** "(COLUMN in (1, 2, ...) or COLUMN in (...))" with the ids written in, at most 1000 per list. */
	public static String prepareConditionsForSqlInSplitted(String column, List<?> ids, int size) {
		// Ids are written with toString, unquoted, and the first size of them are used: 1001 ids
		// give "(C in (1, ..., 1000) or C in (1001))"; size 0 gives "1=0".
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < size; i++) {
			if (i % MAX_IN_LIST == 0) {
				sb.append(i == 0 ? "" : ") or ").append(column).append(" in (");
			} else {
				sb.append(", ");
			}
			sb.append(ids.get(i));
		}
		return size == 0 ? "1=0" : sb.append("))").toString();
	}

	/** As {@link #prepareConditionsForSqlInSplitted(String, List, int)} with placeholders for the values. */
	public static String prepareConditionsForSqlInSplitted(String column, int size) {
		// The values are bound in list order, size of them.
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < size; i++) {
			if (i % MAX_IN_LIST == 0) {
				sb.append(i == 0 ? "" : ") or ").append(column).append(" in (");
			} else {
				sb.append(", ");
			}
			sb.append('?');
		}
		return size == 0 ? "1=0" : sb.append("))").toString();
	}

	/** Persistence delegate beans by the class they handle, filled on use and forgotten when the server stops. */
	private static final Map<Class<?>, PersistenceDelegate<?>> BY_PO_CLASS = new ConcurrentHashMap<>();

	static {
		// Cleared on stop because the beans belong to the Spring context that goes with it.
		Main.onStop(BY_PO_CLASS::clear);
	}

	/**
	 * The persistence delegate bean for the persistent object class, or for its nearest
	 * superclass that has one.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <P extends PersistentObject> IPersistenceDelegate<P> getPersistenceDelegateByPO(Class<P> poClass) {
		PersistenceDelegate<?> found = BY_PO_CLASS.get(poClass);
		if (found == null) {
			Map<Class<?>, PersistenceDelegate<?>> all = new HashMap<>();
			for (PersistenceDelegate pd : Main.getContext().getBeansOfType(PersistenceDelegate.class).values()) {
				// The class behind a Spring proxy, whose generic parameter names the handled
				// class.
				Class<?> userClass = org.springframework.util.ClassUtils.getUserClass(pd);
				Class<?> handled = ResolvableType.forClass(userClass).as(PersistenceDelegate.class).resolveGeneric(0);
				if (handled != null) {
					// Two beans for the same class: the first found is kept.
					all.putIfAbsent(handled, pd);
				}
			}
			// Walks up the superclasses, so a class without its own delegate uses its parent's.
			for (Class<?> c = poClass; c != null && found == null; c = c.getSuperclass()) {
				found = all.get(c);
			}
			if (found == null) {
				throw new IllegalArgumentException("No persistence delegate for " + poClass.getName());
			}
			// Callers racing here may both scan; they find and put the same delegate.
			BY_PO_CLASS.put(poClass, found);
		}
		return (IPersistenceDelegate<P>) found;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static PersistenceDelegate pdFor(Class<?> poClass) {
		return (PersistenceDelegate) getPersistenceDelegateByPO((Class) poClass);
	}

	/** Loads the object (with its details) with the delegate of its class. */
	@SuppressWarnings("unchecked")
	public static <P extends PersistentObject> P genericLoad(P po) throws ServerArchipelException {
		pdFor(po.getClass()).load(po);
		return po;
	}

	/** Loads the object (with its details) with the delegate of the given class (a superclass of it). */
	@SuppressWarnings("unchecked")
	public static <P extends PersistentObject> P genericLoad(P po, Class<?> pdClass) throws ServerArchipelException {
		pdFor(pdClass).load(po);
		return po;
	}

	/** Reads the object's own row with the delegate of its class. */
	@SuppressWarnings("unchecked")
	public static <P extends PersistentObject> P genericLoadInfo(P po) throws ServerArchipelException {
		pdFor(po.getClass()).loadInfo(po);
		return po;
	}

	/** As {@link #genericLoadInfo(PersistentObject)}; with false a missing row is not logged. */
	@SuppressWarnings("unchecked")
	public static <P extends PersistentObject> P genericLoadInfo(P po, boolean logNoDataFoundException) throws ServerArchipelException {
		pdFor(po.getClass()).loadInfo(po, logNoDataFoundException);
		return po;
	}

	/** Reads the object's own row with the delegate of the given class (a superclass of it). */
	@SuppressWarnings("unchecked")
	public static <P extends PersistentObject> P genericLoadInfo(P po, Class<?> pdClass) throws ServerArchipelException {
		pdFor(pdClass).loadInfo(po);
		return po;
	}

	/** Loads the details of the object with the delegate of the given class. */
	@SuppressWarnings("unchecked")
	public static void genericLoadDetails(PersistentObject po, Class<?> pdClass) throws ServerArchipelException {
		pdFor(pdClass).loadDetails(po);
	}

	/** The children of the parent, from the delegate of the child class. */
	@SuppressWarnings("unchecked")
	public static <C extends PersistentObject> ArrayList<C> genericLoadAll(long parentID, Class<C> childClass) throws ServerArchipelException {
		Object pd = pdFor(childClass);
		List<C> children;
		if (pd instanceof IPDPOChild) {
			children = ((IPDPOChild<C>) pd).loadAll(parentID);
		} else {
			try {
				// Delegates with a public loadAll(long) that do not implement IPDPOChild are
				// called by reflection.
				children = (List<C>) pd.getClass().getMethod("loadAll", long.class).invoke(pd, parentID);
			} catch (ReflectiveOperationException e) {
				ExceptionHandlerServer.handle(e);
				return null;
			}
		}
		// Copied only when the list is not an ArrayList; null stays null.
		return children == null || children instanceof ArrayList ? (ArrayList<C>) children : new ArrayList<>(children);
	}

	/** Creates the object with the delegate of its class; returns the new id. */
	@SuppressWarnings("unchecked")
	public static long genericCreate(PersistentObject po) throws ServerArchipelException {
		return pdFor(po.getClass()).create(po);
	}

	/** Stores the object with the delegate of its class. */
	@SuppressWarnings("unchecked")
	public static void genericStore(PersistentObject po) throws ServerArchipelException {
		pdFor(po.getClass()).store(po);
	}

	/** Removes the object of the class with the id. */
	public static void genericRemove(long id, Class<?> poClass) throws ServerArchipelException {
		pdFor(poClass).remove(id);
	}

	/** Makes the parent's children those of the list (child class from the list's first element). */
	public static void genericStoreAll(long parentID, List<? extends PersistentObject> children) throws ServerArchipelException {
		// An empty or null list does nothing, so no stored child is removed; the overload with the
		// class removes them all.
		if (children != null && !children.isEmpty()) {
			genericStoreAll(parentID, children, children.get(0).getClass());
		}
	}

	/** Makes the parent's children of the class those of the list (removing, storing and creating). */
	@SuppressWarnings("unchecked")
	public static void genericStoreAll(long parentID, List<? extends PersistentObject> children, Class<?> childClass)
			throws ServerArchipelException {
		Object pd = pdFor(childClass);
		if (!(pd instanceof IPDPOChild)) {
			throw new IllegalArgumentException(childClass.getName() + " has no child persistence delegate");
		}
		((IPDPOChild<PersistentObject>) pd).storeAll(parentID, (List<PersistentObject>) children);
	}

	/**
	 * Reads the columns of the class's row from the result set into the object from the index on,
	 * with the delegate of the class; returns the index of the next column.
	 */
	@SuppressWarnings("unchecked")
	public static int genericReadDataIntoObject(ResultSet rs, PersistentObject po, int index, Class<?> pdClass) throws SQLException {
		return pdFor(pdClass).readDataIntoObject(rs, po, index);
	}

	/** The columns the delegate of the class reads with {@link #genericReadDataIntoObject}. */
	public static String getGenericTableFields(Class<?> pdClass) {
		return pdFor(pdClass).getTableFields();
	}

	/**
	 * This delegate's columns, as other delegates' queries select them for
	 * {@link #readDataIntoObject(ResultSet, PersistentObject, int)}; delegates read that way override it.
	 */
	public String getTableFields() {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " does not give its columns to other delegates");
	}

	/** {@link #TABLE_FIELDS} with each column prefixed by the table alias. */
	public String getTableFields(String alias) {
		// "A, B ,C" with alias x becomes "x.A, x.B, x.C".
		return TABLE_FIELDS.trim().replaceAll("\\s*,\\s*", ", " + alias + ".").replaceFirst("^", alias + ".");
	}

	/**
	 * Reads this delegate's columns (those of its list queries, after the id) from the result set
	 * into the object from the index on; returns the index of the next column. Delegates whose
	 * rows are read inside other delegates' queries override it.
	 */
	public int readDataIntoObject(ResultSet rs, T po, int index) throws SQLException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " does not read its columns for other delegates");
	}

	/** The session of the current call. */
	public Session getSession() {
		return AppServer.getCurrentSession();
	}

	/** Id of the user of the current session; -1 when there is none. */
	protected long getSysUserID() {
		// No session or user profile gives -1 instead of an exception.
		try {
			return getSession().getSysUserProfile().getID();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The persistence delegates' texts (PersistenceDelegate_Res) in the session language. */
	public ABSResourceBundle getResourceBundle() {
		return getResourceBundle("PersistenceDelegate_Res");
	}

	/** The texts of the bundle in the session language. */
	public ABSResourceBundle getResourceBundle(String baseName) {
		return ABSResourceBundle.getBundle(baseName, sessionLocale());
	}

	static Locale sessionLocale() {
		try {
			// Without a session or language the JVM's default locale is used.
			return ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode());
		} catch (RuntimeException e) {
			return Locale.getDefault();
		}
	}

	/** Copies the field values of one object into another of the same class (cache hits). */
	private static void copyState(Object from, Object to) {
		// Every non-static, non-final field of the class and its superclasses, private ones too;
		// final fields keep the target's values.
		for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					// References are copied, so the target shares the cached object's lists and
					// other objects.
					f.set(to, f.get(from));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
