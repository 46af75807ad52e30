/*
 * Checks the transaction aspect against a real table T. The annotated methods of the nested Work
 * bean insert rows through Transaction.getConnection(). Each test then counts rows through a
 * separate connection to see what was kept or dropped. The pool is set on Transaction once for the
 * class and removed at the end, and every test starts from an empty table. outerFailsAfterInner
 * reaches its inner methods through self(this), and work is built with self(new Work()), so that
 * nesting between an outer and an inner transaction can be observed.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.MethodObject;
import obvatia.dal.database.ConnectionPool;
import obvatia.exceptions.ServerArchipelException;

/**
 * The transaction rules of {@link AbsTransactional}: commit on success, rollback on an exception,
 * joining and suspending by propagation, and what exception reaches the caller.
 */
class TransactionAspectTest {

	/**
	 * One database URL per test class, shared by the pool and by check.
	 */
	private static final String URL = TestServer.dbUrl(TransactionAspectTest.class);
	/**
	 * check is opened straight through DriverManager, outside the pool Transaction draws from, and
	 * serves only setup, cleanup and counting.
	 */
	private static Connection check;

	/** A bean whose calls on itself go through its transaction rules. */
	public static class Work implements MethodObject {

		@AbsTransactional(doCommit = true)
		public void insertAndCommit(int v) throws SQLException {
			insert(v);
		}

		@AbsTransactional(doCommit = true)
		public void insertThenFail(int v) throws ServerArchipelException, SQLException {
			insert(v);
			// The test expects the insert to be gone and a ServerArchipelException, not this
			// IllegalStateException, to reach the caller.
			throw new IllegalStateException("fails after the insert");
		}

		/**
		 * Without doCommit the test expects the insert not to be kept, even though the method
		 * returns normally.
		 */
		@AbsTransactional
		public void insertWithoutCommit(int v) throws SQLException {
			insert(v);
		}

		@AbsTransactional(doCommit = true)
		public void outerFailsAfterInner(int joined, int separate) throws SQLException {
			// The test expects value joined to be undone with this method's failure, while value
			// separate stays committed.
			self(this).joined(joined);
			self(this).separate(separate);
			throw new IllegalStateException("outer fails");
		}

		@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRED)
		public void joined(int v) throws SQLException {
			insert(v);
		}

		@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
		public void separate(int v) throws SQLException {
			insert(v);
		}

		/**
		 * With throwToCaller set to Exception.class, the test expects the IllegalArgumentException
		 * itself to reach the caller.
		 */
		@AbsTransactional(doCommit = true, throwToCaller = Exception.class)
		public void failsToCaller() throws Exception {
			throw new IllegalArgumentException("as is");
		}

		@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
		public Transaction supports() {
			// Returns whatever transaction is current inside the call: null when the caller has
			// none, and the caller's own when it has one.
			return Transaction.current();
		}

		private static void insert(int v) throws SQLException {
			// Uses the connection of the current transaction, so the row is kept or dropped
			// together with that transaction.
			try (Statement s = Transaction.getConnection().createStatement()) {
				s.executeUpdate("insert into T values (" + v + ")");
			}
		}
	}

	private final Work work = new Work().self(new Work());

	@BeforeAll
	static void open() throws SQLException {
		Transaction.setConnectionPool(new ConnectionPool(URL, "sa", ""));
		check = DriverManager.getConnection(URL, "sa", "");
		try (Statement s = check.createStatement()) {
			s.execute("create table T (V number(5))");
		}
	}

	@AfterAll
	static void close() throws SQLException {
		Transaction.getConnectionPool().close();
		// Clearing the pool after closing it leaves Transaction with no pool for classes that run
		// later.
		Transaction.setConnectionPool(null);
		check.close();
	}

	@BeforeEach
	void empty() throws SQLException {
		try (Statement s = check.createStatement()) {
			// Each test uses its own value of V, and emptying the table makes every count start
			// from zero.
			s.execute("delete from T");
		}
	}

	private static int count(int v) throws SQLException {
		// count(*) always yields exactly one row, so the result of next() is not checked.
		try (Statement s = check.createStatement(); ResultSet rs = s.executeQuery("select count(*) from T where V = " + v)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void commitsOnSuccess() throws Exception {
		work.insertAndCommit(1);
		assertEquals(1, count(1));
		// Once the outermost annotated call has returned, no transaction is left current.
		assertNull(Transaction.current());
	}

	@Test
	void rollsBackOnExceptionAndHandsOnServerException() throws Exception {
		assertThrows(ServerArchipelException.class, () -> work.insertThenFail(2));
		assertEquals(0, count(2));
	}

	@Test
	void rollsBackWithoutDoCommit() throws Exception {
		work.insertWithoutCommit(3);
		assertEquals(0, count(3));
	}

	@Test
	void requiredJoinsAndRequiresNewCommitsOnItsOwn() throws Exception {
		assertThrows(IllegalStateException.class, () -> work.outerFailsAfterInner(4, 5));
		assertEquals(0, count(4));
		assertEquals(1, count(5));
	}

	@Test
	void throwToCallerPassesTheExceptionAsIs() {
		assertThrows(IllegalArgumentException.class, () -> work.failsToCaller());
	}

	@Test
	void supportsRunsWithoutTransactionOrInTheCallers() {
		assertNull(work.supports());
		Transaction t = Transaction.begin();
		try {
			assertSame(t, work.supports());
		} finally {
			t.end(false);
		}
	}
}
