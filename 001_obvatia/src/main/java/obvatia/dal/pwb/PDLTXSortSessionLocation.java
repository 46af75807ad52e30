package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Generic column updates and sequence values by name, on the connection of the current transaction.
 */
@Repository
public class PDLTXSortSessionLocation implements IPDLTXSortSessionLocation {

	@Override
	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The sequence name goes into the statement text as given.
			stmt = Transaction.getConnection().prepareStatement("select " + sequenceName + ".nextval from dual");
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// This is reached only when the handler returns instead of throwing. Callers then get
			// -1 as the value.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Sets the column of the table's row with the id (key column &lt;TABLE&gt;_ID). */
	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// Integer.MIN_VALUE marks that no SQL type was given.
		updateColumn(tableName, columnName, id, value, Integer.MIN_VALUE);
	}

	/** As {@link #updateColumn(String, String, long, Object)}, the value bound as the SQL type (java.sql.Types). */
	@Override
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The key column is the table name plus _ID: table STOP gives "update STOP set
			// <column> = ? where STOP_ID = ?".
			stmt = Transaction.getConnection().prepareStatement("update " + tableName + " set " + columnName + " = ? where " + tableName + "_ID = ?");
			if (sqlType == Integer.MIN_VALUE) {
				// Without a type, binding is left to PersistenceDelegate.bindValue, null values
				// included.
				PersistenceDelegate.bindValue(stmt, 1, value);
			} else if (value == null) {
				// With a type, a null is bound by setNull so the driver gets the column type.
				stmt.setNull(1, sqlType);
			} else {
				stmt.setObject(1, value, sqlType);
			}
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			// A handled failure ends the update without telling the caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
