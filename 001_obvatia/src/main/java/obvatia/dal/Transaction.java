package obvatia.dal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obvatia.bl.PersistentObject;
import obvatia.dal.database.ConnectionPool;

/**
 * A database transaction bound to the current thread. {@link TransactionAspect} begins and ends
 * transactions around calls marked {@link AbsTransactional}; the persistence delegates get the
 * connection of the innermost one with {@link #getConnection()}. Code that runs outside any
 * transaction gets a per-thread connection in auto-commit mode.
 * <p>
 * A transaction can also cache the persistent objects of chosen classes it loads
 * ({@link #startCaching(List)}), so that repeated loads of the same row reuse the first result.
 */
public final class Transaction {

	/**
	 * Volatile because one thread sets it at server start and every thread reads it.
	 */
	private static volatile ConnectionPool pool;

	/** Per-thread stack of transactions; the top is the active one, the others are suspended. */
	private static final ThreadLocal<Deque<Transaction>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	/** Connection for work done outside any transaction, in auto-commit mode. */
	private static final ThreadLocal<Transaction> NO_TRANSACTION = new ThreadLocal<>();

	private final boolean autoCommit;
	private Connection connection;
	/** The pool the connection came from (a server started again has another). */
	private ConnectionPool connectionPool;
	private boolean commitRequested;
	private final Set<Class<?>> cachedClasses = new HashSet<>();
	private final Map<String, PersistentObject> cache = new HashMap<>();

	private Transaction(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/** Sets the connection pool all transactions take their connections from (at server start). */
	public static void setConnectionPool(ConnectionPool connectionPool) {
		pool = connectionPool;
	}

	public static ConnectionPool getConnectionPool() {
		return pool;
	}

	/** The active transaction of this thread, or null when there is none. */
	public static Transaction current() {
		// peek returns null on an empty stack.
		return STACK.get().peek();
	}

	/** Number of transactions (active and suspended) on this thread. */
	public static int depth() {
		return STACK.get().size();
	}

	/** Begins a new transaction on this thread; an active one is suspended until this one ends. */
	public static Transaction begin() {
		Transaction t = new Transaction(false);
		// The suspended transaction keeps its connection and its uncommitted work until this one
		// ends.
		STACK.get().push(t);
		return t;
	}

	/**
	 * A transaction outside the thread stack, for work that must be committed independently of the
	 * caller's transaction (e.g. database logging). Release it with {@link #release()}.
	 */
	public static Transaction createIndependent(boolean autoCommit) {
		// It is not pushed on the thread stack, so current(), commit() and end() never see it. The
		// caller must release it.
		return new Transaction(autoCommit);
	}

	/**
	 * The connection of the active transaction, opened on first use; outside a transaction the
	 * thread's auto-commit connection.
	 */
	public static Connection getConnection() {
		return active().connection();
	}

	/** Commits the work done so far in the active transaction; the transaction stays open. */
	public static void commit() {
		active().commitConnection();
	}

	/** Rolls back the work done so far in the active transaction; the transaction stays open. */
	public static void rollback() {
		active().rollbackConnection();
	}

	/** Caches the objects of the given classes loaded in the active transaction until it ends. */
	public static void startCaching(List<Class<?>> classes) {
		if (classes != null) {
			active().cachedClasses.addAll(classes);
		}
	}

	/** Stops caching in the active transaction and drops the cached objects. */
	public static void stopCaching() {
		Transaction t = active();
		t.cachedClasses.clear();
		t.cache.clear();
	}

	/** The cached object of the class with the id, or null. */
	public static PersistentObject getCached(Class<?> cls, long id) {
		Transaction t = active();
		return t.cachedClasses.contains(cls) ? t.cache.get(cls.getName() + "#" + id) : null;
	}

	/** Caches a copy of the object when its class is cached in the active transaction. */
	public static void putCached(PersistentObject po) {
		Transaction t = active();
		if (po != null && t.cachedClasses.contains(po.getClass())) {
			// A clone is stored, so later changes to the caller's object do not alter the cached
			// copy. Keys read "class name#id".
			t.cache.put(po.getClass().getName() + "#" + po.getID(), (PersistentObject) po.clone());
		}
	}

	/** Drops the cached objects with the id (after a delete). */
	public static void removeCached(long id) {
		// Removes the id under every cached class. "#7" does not match a key ending in "#17".
		active().cache.keySet().removeIf(k -> k.endsWith("#" + id));
	}

	private static Transaction active() {
		Transaction t = STACK.get().peek();
		if (t == null) {
			t = NO_TRANSACTION.get();
			// Outside a transaction the thread keeps one auto-commit transaction. It is replaced
			// when its connection came from a pool that has since been set anew.
			if (t == null || t.connection != null && t.connectionPool != pool) {
				t = new Transaction(true);
				NO_TRANSACTION.set(t);
			}
		}
		return t;
	}

	/** This transaction's connection, opened on first use. */
	public Connection connection() {
		if (connection == null) {
			if (pool == null) {
				throw new IllegalStateException("The database is not open");
			}
			try {
				connection = pool.getConnection();
				// The source pool is kept so release() returns the connection there even after
				// setConnectionPool changes the pool.
				connectionPool = pool;
				// Stack transactions run with auto-commit off; the no-transaction one runs with it
				// on.
				connection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				throw new IllegalStateException("Could not open a database connection: " + e.getMessage(), e);
			}
		}
		return connection;
	}

	/** Asks for a commit when the transaction ends (set by every participant with doCommit). */
	public void requestCommit() {
		commitRequested = true;
	}

	public boolean isCommitRequested() {
		return commitRequested;
	}

	/**
	 * Ends the active transaction of this thread: commits it when <code>commit</code> is true,
	 * otherwise rolls it back, and gives the connection back. The suspended transaction below it,
	 * if any, becomes active again.
	 */
	public void end(boolean commit) {
		Deque<Transaction> stack = STACK.get();
		// Only the top of the stack can end. Otherwise this throws before anything changes.
		if (stack.peek() != this) {
			throw new IllegalStateException("Transaction is not the active one of this thread");
		}
		// Popped before committing, so a failing commit still leaves the stack consistent, and the
		// finally block releases the connection.
		stack.pop();
		try {
			if (commit) {
				commitConnection();
			} else {
				rollbackConnection();
			}
		} finally {
			release();
			// After the outermost transaction ends, the thread's auto-commit connection is given
			// back too and its thread-local removed, so idle threads hold no connection.
			if (stack.isEmpty()) {
				Transaction free = NO_TRANSACTION.get();
				NO_TRANSACTION.remove();
				if (free != null) {
					free.release();
				}
			}
		}
	}

	/** Gives the connection back to the pool it came from (rolling back what was not committed). */
	public void release() {
		if (connection != null) {
			Connection c = connection;
			// Nulled before returning the connection to the pool, so a second release() does
			// nothing and the next connection() opens a new one.
			connection = null;
			cache.clear();
			connectionPool.release(c);
		}
	}

	private void commitConnection() {
		// A transaction that never opened a connection, or that runs in auto-commit, has nothing
		// to commit.
		if (connection != null && !autoCommit) {
			try {
				connection.commit();
			} catch (SQLException e) {
				throw new IllegalStateException("Commit failed: " + e.getMessage(), e);
			}
		}
	}

	private void rollbackConnection() {
		if (connection != null && !autoCommit) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				throw new IllegalStateException("Rollback failed: " + e.getMessage(), e);
			}
		}
	}
}
