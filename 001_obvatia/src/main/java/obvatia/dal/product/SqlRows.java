package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Runs a statement on the connection of the current transaction with its parameters bound in
 * order ({@link PersistenceDelegate#bindValue}, a business object as its ID); used by the product,
 * plant and billing delegates for their one-statement queries.
 */
public final class SqlRows
{
	private SqlRows()
	{
	}

	/** The rows of the query, each as its column values. */
	public static List<Object[]> rows(String sql, Object... params) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Object[]> rows = new ArrayList<Object[]>();
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			// The column count is read once and used for all rows.
			int n = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			// If the handler returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/** The first column of the first row; null when there is no row. */
	public static Object value(String sql, Object... params) throws ServerArchipelException
	{
		List<Object[]> rows = rows(sql, params);
		// Also null when that column is null in the first row.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/** The first column of the first row as a number; 0 when there is no row or it is null. */
	public static long longValue(String sql, Object... params) throws ServerArchipelException
	{
		return toLong(value(sql, params));
	}

	/** The number in the first column of the first row; 0 when there is no row or it is null. */
	public static double number(String sql, Object... params) throws ServerArchipelException
	{
		Object o = value(sql, params);
		// A non-null value that is not a Number fails here with ClassCastException.
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	/** The first column of the first row as text; null when there is no row. */
	public static String string(String sql, Object... params) throws ServerArchipelException
	{
		Object o = value(sql, params);
		return o == null ? null : o.toString();
	}

	/** Whether the query returns a row. */
	public static boolean exists(String sql, Object... params) throws ServerArchipelException
	{
		return !rows(sql, params).isEmpty();
	}

	/** The first column of every row as numbers. */
	public static List<Long> ids(String sql, Object... params) throws ServerArchipelException
	{
		List<Long> ids = new ArrayList<Long>();
		for (Object[] row : rows(sql, params))
			ids.add(toLong(row[0]));
		return ids;
	}

	/** Runs an insert, update or delete; the number of rows it touched. */
	public static int update(String sql, Object... params) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			return stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// Reached only when the handler returns; the caller then sees 0 rows touched.
			return 0;
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/** Binds the parameters in order; a business object is bound as its ID. */
	private static void bind(PreparedStatement stmt, Object... params) throws java.sql.SQLException
	{
		for (int i = 0; i < params.length; i++)
			PersistenceDelegate.bindValue(stmt, i + 1, params[i] instanceof PersistentObject ? Long.valueOf(((PersistentObject) params[i]).getID()) : params[i]);
	}

	public static long toLong(Object o)
	{
		// A Number is truncated (12.7 gives 12) and null gives 0. Text is parsed after trimming,
		// failing with NumberFormatException if it is not a whole number.
		return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString().trim());
	}

	public static String str(Object o)
	{
		return o == null ? null : o.toString();
	}

	public static java.sql.Timestamp timestamp(Object o)
	{
		// A Timestamp passes through, and any other java.util.Date keeps its milliseconds. Text
		// must have the form yyyy-mm-dd hh:mm:ss[.f...] or Timestamp.valueOf throws
		// IllegalArgumentException.
		return o == null || o instanceof java.sql.Timestamp ? (java.sql.Timestamp) o
				: o instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) o).getTime()) : java.sql.Timestamp.valueOf(o.toString());
	}

	public static boolean yes(Object o)
	{
		// Only the exact text "Y" is true; "y", "N" and null are false.
		return "Y".equals(str(o));
	}
}
