package obvatia.bl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Service;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

/**
 * Generic lookups and updates by table and column names: ids by code, single values, column
 * updates; and (from GenericService) load/create through the persistence delegate of a class.
 * Table and column names come from the program, the values are bound.
 */
@Service
public class HelperService extends GenericService {

	/** What {@link #query} answers when no row matches. */
	private static final Object NO_ROW = new Object();

	/**
	 * The idFieldName of the first row of the table whose fieldName equals the value (-1 when that
	 * row holds none); an ExhaustedResultSetException when no row matches.
	 */
	public static long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		return getIDByCode(tableName, idFieldName, 1, new String[] {fieldName}, new Object[] {value});
	}

	/** The idFieldName of the first row matching both field values; an ExhaustedResultSetException when none. */
	public static long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2) throws ServerArchipelException {
		return getIDByCode(tableName, idFieldName, 2, new String[] {fieldName1, fieldName2}, new Object[] {value1, value2});
	}

	/** The idFieldName of the first row matching the three field values; an ExhaustedResultSetException when none. */
	public static long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2, String fieldName3, Object value3) throws ServerArchipelException {
		return getIDByCode(tableName, idFieldName, 3, new String[] {fieldName1, fieldName2, fieldName3},
				new Object[] {value1, value2, value3});
	}

	/**
	 * The idFieldName of the first row whose first <code>pairs</code> fields equal the values (-1
	 * when that row holds none); an ExhaustedResultSetException when no row matches.
	 */
	public static long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values)
			throws ServerArchipelException {
		Object o = query(tableName, idFieldName, pairs, fieldNames, values);
		// NO_ROW, not null, marks the missing row, because a matching row may hold a null id. That
		// case gives -1 below.
		if (o == NO_ROW) {
			// Only the values actually used are shown, e.g. pairs 1 with values {"A", "B"} prints
			// [A].
			throw new ExhaustedResultSetException("No " + tableName + " with " + Arrays.toString(Arrays.copyOf(values, pairs)));
		}
		// Any numeric column type (BigDecimal from NUMBER, Integer, Long) is narrowed to long.
		return o == null ? -1 : ((Number) o).longValue();
	}

	/** As {@link #getIDByCode(String, String, String, Object)}, -1 when no row matches. */
	public static long findIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		// getObjectByCode turns both a missing row and a null column into null, so both give -1
		// here.
		Object o = getObjectByCode(tableName, idFieldName, 1, new String[] {fieldName}, new Object[] {value});
		return o == null ? -1 : ((Number) o).longValue();
	}

	/** As {@link #getIDByCode(String, String, String, Object, String, Object)}, -1 when no row matches. */
	public static long findIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2,
			Object value2) throws ServerArchipelException {
		Object o = getObjectByCode(tableName, idFieldName, 2, new String[] {fieldName1, fieldName2}, new Object[] {value1, value2});
		return o == null ? -1 : ((Number) o).longValue();
	}

	/** The value of the column of the first row whose fields equal the values; null when none. */
	public static Object getObjectByCode(String tableName, String columnName, int pairs, String[] fieldNames, Object[] values)
			throws ServerArchipelException {
		Object o = query(tableName, columnName, pairs, fieldNames, values);
		return o == NO_ROW ? null : o;
	}

	/** The value of the column of the first row whose fields equal the values; NO_ROW when none. */
	private static Object query(String tableName, String columnName, int pairs, String[] fieldNames, Object[] values)
			throws ServerArchipelException {
		// Names go into the SQL text as they are. Only the values become ? parameters.
		StringBuilder sql = new StringBuilder("select ").append(columnName).append(" from ").append(tableName).append(" where ");
		for (int i = 0; i < pairs; i++) {
			// A null value becomes "is null" with no placeholder, since "= null" never matches in
			// SQL.
			sql.append(i > 0 ? " and " : "").append(fieldNames[i]).append(values[i] == null ? " is null" : " = ?");
		}
		// "order by 1" makes "first row" the one with the lowest value of the selected column, so
		// repeated calls give the same answer.
		sql.append(" order by 1");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			int index = 1;
			// The index moves only for non-null values, keeping the ? positions in step. E.g.
			// values {"A", null, 5} give "f1 = ? and f2 is null and f3 = ?", binding "A" at 1 and
			// 5 at 2.
			for (int i = 0; i < pairs; i++) {
				if (values[i] != null) {
					PersistenceDelegate.bindValue(stmt, index++, values[i]);
				}
			}
			rs = stmt.executeQuery();
			// Only the first row is read; further matches are ignored.
			return rs.next() ? rs.getObject(1) : NO_ROW;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns; callers then read this as a null column.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** As {@link #getObjectByCode(String, String, int, String[], Object[])}, converted to the type. */
	public static <T> T getObjectByCode(String tableName, String columnName, int pairs, String[] fieldNames, Object[] values,
			Class<T> type) throws ServerArchipelException {
		Object o = getObjectByCode(tableName, columnName, pairs, fieldNames, values);
		// type.cast(null) is null, so a missing row or a null column gives null whatever the type.
		if (o == null || type.isInstance(o)) {
			return type.cast(o);
		}
		if (type == String.class) {
			return type.cast(o.toString());
		}
		// a DATE column comes back as a timestamp
		if (type == java.sql.Date.class && o instanceof java.util.Date) {
			return type.cast(new java.sql.Date(((java.util.Date) o).getTime()));
		}
		// Numbers are narrowed to the boxed type asked for, and fractions are cut, not rounded.
		// E.g. BigDecimal 12.7 becomes Integer 12 or Long 12.
		if (o instanceof Number) {
			Number n = (Number) o;
			if (type == Long.class) {
				return type.cast(n.longValue());
			}
			if (type == Integer.class) {
				return type.cast(n.intValue());
			}
			if (type == Double.class) {
				return type.cast(n.doubleValue());
			}
		}
		// Any other pair, e.g. a Number asked for as Boolean, ends in a ClassCastException.
		throw new ClassCastException(o.getClass().getName() + " is no " + type.getName());
	}

	/**
	 * Instance form of the static lookup for callers holding the bean. It throws
	 * ExhaustedResultSetException when no row matches.
	 */
	public long getIdByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		return getIDByCode(tableName, fieldName, idFieldName, value);
	}

	/** The lowest idFieldName of the rows whose fieldName equals the value; -1 when none. */
	public long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException {
		// An aggregate always yields one row, null when nothing matches. So a missing row gives -1
		// here and never throws.
		Object o = getObjectByCode(tableName, "min(" + idFieldName + ")", 1, new String[] {fieldName}, new Object[] {value});
		return o == null ? -1 : ((Number) o).longValue();
	}

	/**
	 * The id of the table's default row (DEFAULTVALUE = 'Y'); a ServerArchipelException, in the
	 * language of the locale, when the table has none.
	 */
	public long getDefaultForTable(String tableName, Locale locale) throws ServerArchipelException {
		// The id column is the table name plus "_ID", e.g. CURRENCY gives CURRENCY_ID. A table
		// without a default row ends in the lookup's ExhaustedResultSetException; -1 only comes
		// from a default row whose id is null.
		long id = getIDByCode(tableName, "DEFAULTVALUE", tableName + "_ID", "Y");
		if (id < 0) {
			String msg = ABSResourceBundle.getBundle("HelperService_Res", locale).getString("msgNoDefaultForTable") + " " + tableName;
			throw new ServerArchipelException(msg);
		}
		return id;
	}

	/** Sets the columns (name to value) of the row with the id. */
	public void updateColumns(String tableName, String idFieldName, long id, Map<String, Object> columns) throws ServerArchipelException {
		// Nothing to set: no statement is run, since "set" with no columns is not valid SQL.
		if (columns == null || columns.isEmpty()) {
			return;
		}
		StringBuilder sql = new StringBuilder("update ").append(tableName).append(" set ");
		int i = 0;
		// For the usual map classes, keySet and values of an unchanged map run in the same order,
		// so the n-th column gets the n-th bound value.
		for (String column : columns.keySet()) {
			sql.append(i++ > 0 ? ", " : "").append(column).append(" = ?");
		}
		sql.append(" where ").append(idFieldName).append(" = ?");
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			int index = 1;
			for (Object v : columns.values()) {
				PersistenceDelegate.bindValue(stmt, index++, v);
			}
			// The id takes the last placeholder, after one per column; e.g. two columns put it at
			// index 3.
			stmt.setLong(index, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
