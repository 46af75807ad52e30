package obvatia.dal.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A small pool of JDBC connections to the server's database (the URL, user and password of the
 * server settings). Connections given back are rolled back and kept for reuse. Connections to the
 * H2 stand-in report Oracle's error codes ({@link OracleErrorCodes}).
 */
public class ConnectionPool {

	private static final int MAX_IDLE = 10;

	private final String url;
	private final String user;
	private final String password;
	private final Deque<Connection> idle = new ArrayDeque<>();
	private boolean closed;

	public ConnectionPool(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public synchronized Connection getConnection() throws SQLException {
		if (closed) {
			throw new SQLException("The connection pool is closed");
		}
		// Idle connections closed in the meantime are dropped; when none is open, a new one is
		// made.
		while (!idle.isEmpty()) {
			Connection c = idle.pop();
			if (!c.isClosed()) {
				return c;
			}
		}
		Connection c = DriverManager.getConnection(url, user, password);
		// Only H2 URLs are wrapped, so callers see Oracle error codes from either database.
		return url.startsWith("jdbc:h2:") ? OracleErrorCodes.wrap(c) : c;
	}

	/** Takes a connection back: what it did not commit is rolled back. */
	public synchronized void release(Connection c) {
		try {
			if (c.isClosed()) {
				return;
			}
			// Rolling back keeps one borrower's uncommitted work from being committed later by the
			// next one.
			if (!c.getAutoCommit()) {
				c.rollback();
			}
			// At most MAX_IDLE (10) are kept; extras, and connections returned after close(), are
			// closed.
			if (closed || idle.size() >= MAX_IDLE) {
				c.close();
			} else {
				idle.push(c);
			}
		} catch (SQLException e) {
			// A connection that fails during these checks or the rollback is closed, never pooled.
			try {
				c.close();
			} catch (SQLException ignore) {
				// already broken
			}
		}
	}

	/** Closes the idle connections and refuses new ones. */
	public synchronized void close() {
		// Connections in use stay open until released; release() then closes them because of this
		// flag.
		closed = true;
		for (Connection c : idle) {
			try {
				c.close();
			} catch (SQLException ignore) {
				// closing anyway
			}
		}
		idle.clear();
	}
}
