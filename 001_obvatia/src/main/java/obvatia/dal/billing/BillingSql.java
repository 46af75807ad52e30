package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Statements of the billing persistence delegates that need no mapping of their own: updates and
 * single values or ID lists, run on the connection of the current transaction with bound parameters.
 */
final class BillingSql {

	private BillingSql() {
	}

	/** Runs an insert, update or delete; the number of rows it changed. */
	static int execute(String sql, Object... params) throws ServerArchipelException {
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			bind(stmt, params);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}
	}

	/** The first column of every row. */
	static ArrayList<Object> column(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object> al = new ArrayList<>();
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			bind(stmt, params);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					al.add(rs.getObject(1));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	/** The first column of every row as IDs. */
	static ArrayList<Long> ids(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> al = new ArrayList<>();
		for (Object o : column(sql, params)) {
			al.add(o == null ? 0L : ((Number) o).longValue());
		}
		return al;
	}

	/** The first column of the first row; null when there is none. */
	static Object value(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object> al = column(sql, params);
		return al.isEmpty() ? null : al.get(0);
	}

	/** The number in the first column of the first row; 0 when there is none. */
	static double number(String sql, Object... params) throws ServerArchipelException {
		Object o = value(sql, params);
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	/** The rows, each as its columns. */
	static ArrayList<Object[]> rows(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object[]> al = new ArrayList<>();
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			bind(stmt, params);
			try (ResultSet rs = stmt.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
					}
					al.add(row);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	/** A business object is bound as its ID. */
	private static void bind(PreparedStatement stmt, Object... params) throws Exception {
		for (int i = 0; i < params.length; i++) {
			PersistenceDelegate.bindValue(stmt, i + 1, params[i] instanceof PersistentObject ? Long.valueOf(((PersistentObject) params[i]).getID()) : params[i]);
		}
	}
}
