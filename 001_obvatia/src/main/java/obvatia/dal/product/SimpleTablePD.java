package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Base of the product and plant delegates over one table: the id column TABLE_ID, the columns
 * given (their values from {@link #values}, read back by {@link #fill}), SYSTEMUSER_ID and
 * TIMESTAMP. New ids come from TABLE_SEQ. Criteria properties name the columns (upper case).
 */
public abstract class SimpleTablePD<T extends PersistentObject> extends PersistenceDelegate<T>
{
	protected final String table;
	/** "T.TABLE_ID, T.COL1, ..." for the selects of the subclasses (alias T). */
	protected final String select;

	protected SimpleTablePD(String table, String... columns)
	{
		this.table = table;
		String cols = String.join(", ", columns);
		// The id is always the first selected column, so fill reads the given columns from row[1].
		select = "select T." + table + "_ID" + (columns.length == 0 ? "" : ", T." + String.join(", T.", columns)) + " from " + table + " T ";
		// The insert lists its columns in the order store binds them: values, SYSTEMUSER_ID,
		// TIMESTAMP, then the id. That lets create reuse store. With no columns, only these three
		// are written.
		CREATE = "insert into " + table + " (" + (columns.length == 0 ? "" : cols + ", ") + "SYSTEMUSER_ID, TIMESTAMP, " + table + "_ID) values ("
				+ getParams(columns.length + 3) + ")";
		STORE = "update " + table + " set " + (columns.length == 0 ? "" : String.join(" = ?, ", columns) + " = ?, ")
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?";
		LOAD = select + "where T." + table + "_ID = ?";
		REMOVE = "delete from " + table + " where " + table + "_ID = ?";
	}

	/** The values of the columns, in their order. */
	protected abstract Object[] values(T po);

	/** Sets the object from a row: the id first, then the columns. */
	protected abstract void fill(T po, Object[] row);

	/** A new object with the id. */
	protected abstract T newPO(long id);

	@Override
	public void loadInfo(PreparedStatement stmt, T po) throws Exception
	{
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			// A missing row is reported as NO_DATA_FOUND, the same as an update that touches
			// nothing.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getObject(i + 1);
			fill(po, row);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception
	{
		// The id is set on the object before binding, because store binds it as the last
		// parameter.
		po.setID(getTableNextID(Transaction.getConnection(), table));
		store(stmt, po, sysUserID);
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception
	{
		Object[] values = values(po);
		int i = 1;
		for (Object value : values)
			bindValue(stmt, i++, value instanceof PersistentObject ? (Object) ((PersistentObject) value).getID() : value);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(i, po.getID());
		// Zero rows touched means no row has this id; it is raised as NO_DATA_FOUND so the object
		// is not taken as saved.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Criteria property names become upper-case columns of alias T, e.g. "code" gives T.CODE.
		return "T." + property.toUpperCase();
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		String where = sc == null ? null : getSQLWhere(sc);
		ArrayList<T> al = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Rows are ordered by id. With sc null, every row is returned.
			stmt = Transaction.getConnection().prepareStatement(select + (where == null ? "" : "where " + where) + " order by 1");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getObject(i + 1);
				T po = newPO(rs.getLong(1));
				fill(po, row);
				al.add(po);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The objects of the select with the conditions that follow it ("where ... order by ..."). */
	protected ArrayList<T> list(String whereAndOrder, Object... params) throws ServerArchipelException
	{
		ArrayList<T> al = new ArrayList<T>();
		for (Object[] row : SqlRows.rows(select + whereAndOrder, params))
		{
			// row[0] is whatever number type the driver returns for the id; toLong converts it.
			T po = newPO(SqlRows.toLong(row[0]));
			fill(po, row);
			al.add(po);
		}
		return al;
	}

	protected T first(String whereAndOrder, Object... params) throws ServerArchipelException
	{
		List<T> al = list(whereAndOrder, params);
		return al.isEmpty() ? null : al.get(0);
	}
}
