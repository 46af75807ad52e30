package obvatia.dal.database;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * Makes the H2 stand-in report the Oracle error codes the program checks for
 * (<code>SQLException.getErrorCode()</code>): a wrapped connection, and the statements it makes,
 * throw the same exceptions with the Oracle code (unique key 1, parent key missing 2291, child
 * rows 2292, table 942, column 904, resource busy 54, deadlock 60); SQL state and message stay.
 */
public final class OracleErrorCodes {

	/**
	 * H2 codes absent from this map pass through unchanged; 42102 and 42104 both become 942.
	 */
	private static final Map<Integer, Integer> H2_TO_ORACLE = Map.of(23505, 1, 23506, 2291, 23503, 2292, 42102, 942, 42104, 942,
			42122, 904, 50200, 54, 40001, 60);

	private OracleErrorCodes() {
	}

	/** The exception with the Oracle error code, or the exception itself when there is none. */
	public static SQLException translate(SQLException e) {
		Integer code = H2_TO_ORACLE.get(e.getErrorCode());
		if (code == null) {
			return e;
		}
		// The H2 exception stays as the cause, and the next-exception chain is carried over.
		SQLException t = new SQLException(e.getMessage(), e.getSQLState(), code, e);
		t.setNextException(e.getNextException());
		return t;
	}

	/** The connection, its statements reporting Oracle error codes. */
	public static Connection wrap(Connection con) {
		return (Connection) proxy(con, Connection.class);
	}

	private static Object proxy(Object target, Class<?> type) {
		InvocationHandler h = (p, m, args) -> {
			Object result;
			try {
				// Method.invoke wraps what the target throws, so the cause is rethrown for callers
				// to see the real exception.
				result = m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof SQLException ? translate((SQLException) e.getCause()) : e.getCause();
			}
			// CallableStatement extends PreparedStatement, which extends Statement, so the most
			// specific type must be tested first or the proxy could not be cast back.
			if (result instanceof CallableStatement) {
				return proxy(result, CallableStatement.class);
			}
			if (result instanceof PreparedStatement) {
				return proxy(result, PreparedStatement.class);
			}
			if (result instanceof Statement) {
				return proxy(result, Statement.class);
			}
			// Other results, such as result sets, are returned as they are; only connection and
			// statement calls are translated.
			return result;
		};
		// The proxy implements only the given interface, so casting it to a driver class fails.
		return Proxy.newProxyInstance(OracleErrorCodes.class.getClassLoader(), new Class<?>[] {type}, h);
	}
}
