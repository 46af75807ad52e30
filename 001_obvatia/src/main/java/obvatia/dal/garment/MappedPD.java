package obvatia.dal.garment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate whose table follows its business object: table = class name, key
 * &lt;TABLE&gt;_ID, one column per field of a plain type (named as the field, upper case) and
 * &lt;NAME&gt;_ID for a field holding another business object (only its id is kept), then
 * SYSTEMUSER_ID and TIMESTAMP. Booleans are stored as 'Y'/'N'. The garment schema
 * (40_garment.sql) creates the tables that way. Objects with descriptions keep them in &lt;TABLE&gt;_DESC.
 */
public abstract class MappedPD<T extends PersistentObject> extends PersistenceDelegate<T> {

	/** Column names that are reserved words in SQL get this suffix. */
	private static final List<String> RESERVED = Arrays.asList("VALUE", "YEAR", "MONTH", "DAY", "KEY", "ROW", "USER",
			"ORDER", "GROUP", "DEFAULT", "MINUS", "INTERVAL", "SECOND", "HOUR", "MINUTE", "UNIQUE", "PRIMARY", "CHECK", "OFFSET", "TOP", "LIMIT");

	protected final Class<T> poClass;
	protected final String table;
	protected final String idColumn;
	private final boolean ownFieldsOnly;
	/** Column name to field, in table order (without the key and the update info). */
	protected final Map<String, Field> columns = new LinkedHashMap<>();
	/** Filled from the context (a helper of its own); used for objects with descriptions. */
	private DescriptionObjectPDHelper descriptionHelper;

	protected MappedPD(Class<T> poClass) {
		// Class Wearer maps to table WEARER with key WEARER_ID.
		this(poClass, poClass.getSimpleName().toUpperCase());
	}

	/**
	 * @param renames "field=COLUMN" for fields kept in a column not named after them (e.g.
	 *            "product=PRODUCT_LINK_ID")
	 */
	protected MappedPD(Class<T> poClass, String table, String... renames) {
		this(poClass, table, false, renames);
	}

	/** @param ownFieldsOnly only the class's own fields are kept (not those of a business object it extends) */
	protected MappedPD(Class<T> poClass, String table, boolean ownFieldsOnly, String... renames) {
		this.poClass = poClass;
		this.table = table;
		this.idColumn = table + "_ID";
		this.ownFieldsOnly = ownFieldsOnly;
		// Walks up the superclasses while they are business objects in a subpackage of obvatia.bl.
		// Classes directly in obvatia.bl never give columns, and with ownFieldsOnly only poClass
		// itself is read.
		for (Class<?> c = poClass; c != null && PersistentObject.class.isAssignableFrom(c)
				&& c.getName().startsWith("obvatia.bl.") && !c.getPackage().getName().equals("obvatia.bl")
				&& (c == poClass || !ownFieldsOnly); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String col = columnOf(f);
				// A rename applies only to a field that is kept at all. When several renames
				// match, the last one wins.
				for (String r : renames) {
					if (col != null && r.startsWith(f.getName() + "=")) {
						col = r.substring(r.indexOf('=') + 1);
					}
				}
				// Subclass fields are read first, so a superclass field mapping to a column
				// already taken is skipped.
				if (col != null && !columns.containsKey(col)) {
					f.setAccessible(true);
					columns.put(col, f);
				}
			}
		}
		// Example with columns A and B: STORE becomes "update T set A = ?, B = ?, SYSTEMUSER_ID =
		// ?, TIMESTAMP = ? where T_ID = ?".
		String cols = String.join(", ", columns.keySet());
		String sets = String.join(" = ?, ", columns.keySet());
		CREATE = "insert into " + table + " (" + idColumn + (cols.isEmpty() ? "" : ", " + cols)
				+ ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(columns.size() + 3) + ")";
		STORE = "update " + table + " set " + (sets.isEmpty() ? "" : sets + " = ?, ")
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ?";
		LOAD = getSelect() + " where " + idColumn + " = ?";
		REMOVE = "delete from " + table + " where " + idColumn + " = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + idColumn + " = ? for update";
	}

	@PostConstruct
	public void initializeDescriptions() {
		if (hasDescriptions()) {
			descriptionHelper.initialize(table + "_DESC");
		}
	}

	/** The descriptions of a class kept with its own fields only are those of the object it extends (not kept here). */
	private boolean hasDescriptions() {
		return descriptionHelper != null && !ownFieldsOnly && PersistentObjectDesc.class.isAssignableFrom(poClass);
	}

	/** The column a field is kept in, or null for fields that are not kept. */
	static String columnOf(Field f) {
		// Declaring a field transient keeps it out of the table.
		if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
			return null;
		}
		Class<?> t = f.getType();
		String name = f.getName().toUpperCase();
		if (PersistentObject.class.isAssignableFrom(t)) {
			// A field product holding a business object is kept in PRODUCT_ID.
			return name.endsWith("_ID") ? name : name + "_ID";
		}
		// Only long or Long fields are turned around this way: wearerID becomes WEARER_ID. A field
		// named id stays ID, because it is only two letters long.
		if ((t == long.class || t == Long.class) && name.length() > 2 && name.endsWith("ID") && !name.endsWith("_ID")) {
			return name.substring(0, name.length() - 2) + "_ID";
		}
		if (t.isPrimitive() || t == String.class || java.util.Date.class.isAssignableFrom(t) || Number.class.isAssignableFrom(t)
				|| t == Boolean.class || t == Character.class) {
			return RESERVED.contains(name) ? name + "_" : name;
		}
		// Enums, collections, arrays and other types are not kept.
		return null;
	}

	/** select of the key, the columns and the update info, without where clause. */
	protected String getSelect() {
		// The key is column 1 and read() starts at 2, so this column order must stay as it is.
		return "select " + idColumn + (columns.isEmpty() ? "" : ", " + String.join(", ", columns.keySet()))
				+ ", SYSTEMUSER_ID, TIMESTAMP from " + table;
	}

	/** As {@link #getSelect()} with the columns of the table under the alias, followed by the alias. */
	protected String getSelect(String alias) {
		// With alias W and columns A and B: "select W.T_ID, W.A, W.B, W.SYSTEMUSER_ID, W.TIMESTAMP
		// from T W".
		return "select " + alias + "." + idColumn + (columns.isEmpty() ? "" : ", " + alias + "." + String.join(", " + alias + ".", columns.keySet()))
				+ ", " + alias + ".SYSTEMUSER_ID, " + alias + ".TIMESTAMP from " + table + " " + alias;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case: productID, product and PRODUCT_ID all find PRODUCT_ID. The first
		// column in map order that fits wins.
		String p = property.toUpperCase();
		if (p.equals("ID") || p.equals(idColumn)) {
			return idColumn;
		}
		for (String col : columns.keySet()) {
			if (col.equals(p) || col.equals(p + "_ID") || col.equals(p + "_")
					|| p.endsWith("ID") && col.equals(p.substring(0, p.length() - 2) + "_ID")) {
				return col;
			}
		}
		return super.getDBColumnByProperty(property);
	}

	/** Inserts the object (its id is set). */
	public long createInfo(T po) throws ServerArchipelException {
		return create(po);
	}

	/** Updates the object's row. */
	public void storeInfo(T po) throws ServerArchipelException {
		store(po);
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Ordered by the key, so a repeated call gives its rows in the same order.
		return query(getSelect() + (where == null ? "" : " where " + where) + " order by " + idColumn, sc);
	}

	/** Runs a select of this table's columns (as {@link #getSelect()}) binding the criteria's values. */
	protected ArrayList<T> query(String sql, SelectionCriteria sc) throws ServerArchipelException {
		// With criteria, the criteria bind their own values; without them, nothing is bound.
		return query(sql, sc == null ? new Object[0] : null, sc);
	}

	/** Runs a select of this table's columns (as {@link #getSelect()}) with the given parameters. */
	protected ArrayList<T> query(String sql, Object... params) throws ServerArchipelException {
		return query(sql, params, null);
	}

	private ArrayList<T> query(String sql, Object[] params, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<T> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			if (sc != null) {
				doBindVariables(stmt, sc);
			} else {
				for (int i = 0; i < params.length; i++) {
					bindValue(stmt, i + 1, params[i]);
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// poClass must declare a constructor taking the id as a long that can be called
				// from here.
				T po = poClass.getDeclaredConstructor(long.class).newInstance(rs.getLong(1));
				read(rs, po);
				al.add(po);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The first object a select of this table's columns gives, or null. */
	protected T queryOne(String sql, Object... params) throws ServerArchipelException {
		ArrayList<T> al = query(sql, params);
		return al.isEmpty() ? null : al.get(0);
	}

	/** Runs an insert, update or delete with the given parameters; returns the rows changed. */
	public static int execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when the handler does not throw, and then it reports no rows changed.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The longs of the first column of a select with the given parameters. */
	public static ArrayList<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The text in the first column of the first row of a select, null when there is none. */
	public static String queryString(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row is read; any further rows are ignored.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The decimal number in the first column of the first row of a select, 0 when there is none. */
	public static double queryDouble(String sql, Object... params) throws ServerArchipelException {
		return SqlRows.number(sql, params);
	}

	/** The number in the first column of the first row of a select, 0 when there is none. */
	public static long queryLong(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> al = queryIDs(sql, params);
		// A missing row and a stored 0 both give 0 and cannot be told apart.
		return al.isEmpty() ? 0 : al.get(0);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T po) throws Exception {
		ResultSet rs = null;
		// LOAD has a single placeholder, the key.
		stmt.setLong(1, po.getID());
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported with the NO_DATA_FOUND code instead of leaving the
				// object unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Reads the columns of the current row (in {@link #getSelect()} order) into the object. */
	protected void read(ResultSet rs, T po) throws Exception {
		int i = 2;
		for (Field f : columns.values()) {
			f.set(po, fromDB(rs.getObject(i++), f.getType()));
		}
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i));
		// Descriptions are loaded with one extra call per object, also for each row of a list.
		if (hasDescriptions()) {
			((PersistentObjectDesc) po).setAllDescriptions(descriptionHelper.loadDescriptions(po.getID()));
		}
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// The id is taken before the insert but set on the object only after the insert succeeds,
		// so a failed insert leaves the object's id unchanged.
		long id = getTableNextID(Transaction.getConnection(), table);
		stmt.setLong(1, id);
		bindColumns(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		po.setID(id);
		// Descriptions are keyed by the id, so they are written after the id is set.
		storeDescriptions(po, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// For STORE the key comes last: with two columns they take 1 and 2, the user 3, the
		// timestamp 4 and the key 5.
		int index = bindColumns(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// Updating no row counts as a missing row, the same as in loadInfo.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		storeDescriptions(po, sysUserID);
	}

	private void storeDescriptions(T po, long sysUserID) throws ServerArchipelException {
		if (hasDescriptions()) {
			descriptionHelper.storeDescriptions(po.getID(), sysUserID, ((PersistentObjectDesc) po).getAllDescriptions());
		}
	}

	private int bindColumns(PreparedStatement stmt, int index, T po, long sysUserID) throws Exception {
		for (Field f : columns.values()) {
			bindValue(stmt, index++, toDB(f.get(po)));
		}
		// The time comes from the application server's clock. It is also put on the object, so the
		// object matches its row.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, now);
		po.setTimestamp(now);
		return index;
	}

	/** The value as it is bound: business objects by their id (null for none), booleans as Y/N. */
	static Object toDB(Object v) {
		if (v instanceof PersistentObject) {
			long id = ((PersistentObject) v).getID();
			// An object without an id, 0 or less, is stored as null.
			return id > 0 ? id : null;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? "Y" : "N";
		}
		if (v instanceof Character) {
			return v.toString();
		}
		// A plain java.util.Date is bound as a Timestamp; java.sql.Date and Timestamp are bound as
		// they are.
		if (v instanceof java.util.Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date)) {
			return new Timestamp(((java.util.Date) v).getTime());
		}
		return v;
	}

	/** The column value converted to the field's type; an id becomes a new object with that id. */
	static Object fromDB(Object v, Class<?> t) throws Exception {
		if (PersistentObject.class.isAssignableFrom(t)) {
			// The id becomes a new object holding only that id; nothing else of it is loaded.
			return v == null ? null : t.getDeclaredConstructor(long.class).newInstance(((Number) v).longValue());
		}
		if (t == boolean.class || t == Boolean.class) {
			// 'Y' or '1' reads as true and anything else as false; null gives false for boolean
			// and null for Boolean.
			return v == null ? (t == boolean.class ? Boolean.FALSE : null) : "Y".equals(v.toString()) || "1".equals(v.toString());
		}
		if (t == char.class || t == Character.class) {
			// A null or empty value gives ' ' for char and null for Character.
			return v == null || v.toString().isEmpty() ? (t == char.class ? ' ' : null) : v.toString().charAt(0);
		}
		if (v == null) {
			// A null goes to 0 of the primitive type, and to null for any other type.
			return t.isPrimitive() ? (t == double.class ? (Object) 0d : t == float.class ? (Object) 0f : t == long.class ? (Object) 0L
					: t == short.class ? (Object) (short) 0 : t == byte.class ? (Object) (byte) 0 : (Object) 0) : null;
		}
		if (v instanceof Number) {
			Number n = (Number) v;
			if (t == long.class || t == Long.class) return n.longValue();
			if (t == int.class || t == Integer.class) return n.intValue();
			if (t == short.class || t == Short.class) return n.shortValue();
			if (t == byte.class || t == Byte.class) return n.byteValue();
			if (t == double.class || t == Double.class) return n.doubleValue();
			if (t == float.class || t == Float.class) return n.floatValue();
			if (t == String.class) return n.toString();
			return n;
		}
		if (java.util.Date.class.isAssignableFrom(t)) {
			Timestamp ts = v instanceof Timestamp ? (Timestamp) v
					: v instanceof java.util.Date ? new Timestamp(((java.util.Date) v).getTime())
					: Timestamp.valueOf(java.time.LocalDateTime.from((java.time.temporal.TemporalAccessor) v));
			return t == java.sql.Date.class ? new java.sql.Date(ts.getTime()) : ts;
		}
		return t == String.class ? v.toString() : v;
	}

	/** The connection of the current transaction. */
	protected Connection con() throws ServerArchipelException {
		return Transaction.getConnection();
	}

	/** The children of a parent: the rows whose parent column holds its id. */
	protected List<T> loadAllBy(String parentColumn, long parentID) throws ServerArchipelException {
		return query(getSelect() + " where " + parentColumn + " = ? order by " + idColumn, parentID);
	}

	protected void removeAllBy(String parentColumn, long parentID) throws ServerArchipelException {
		execute("delete from " + table + " where " + parentColumn + " = ?", parentID);
	}

	/** Makes the list the parent's children: rows not in it are removed, the others stored or (without id) created. */
	protected void storeAllBy(String parentColumn, long parentID, List<? extends T> children) throws ServerArchipelException {
		// Children are stored or created first, so new ones have their ids before the list of rows
		// to keep is built.
		List<Long> keep = new ArrayList<>();
		for (T child : children) {
			if (child.getID() > 0) {
				store(child);
			} else {
				create(child);
			}
			keep.add(child.getID());
		}
		// Rows of the parent that are not in the list are removed; an empty list removes them all.
		for (long id : queryIDs("select " + idColumn + " from " + table + " where " + parentColumn + " = ?", parentID)) {
			if (!keep.contains(id)) {
				remove(id);
			}
		}
	}

	/**
	 * The id of the row whose given columns hold the object's values (null columns matched as
	 * null); -1 when there is none.
	 */
	protected long findUnique(T po, String... keyColumns) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select " + idColumn + " from " + table + " where 1 = 1");
		List<Object> values = new ArrayList<>();
		try {
			for (String col : keyColumns) {
				// The key columns must be column names as in the map, such as PRODUCT_ID; a field
				// name finds no field and fails here.
				Object v = toDB(columns.get(col).get(po));
				// A null value needs "is null", since "= null" matches no row in SQL.
				sql.append(v == null ? " and " + col + " is null" : " and " + col + " = ?");
				if (v != null) {
					values.add(v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		long id = queryLong(sql.toString(), values.toArray());
		// With several matches, the first row the database returns is taken, in no set order.
		return id == 0 ? -1 : id;
	}
}
