/*
 * Runs the PDDatabaseScript delegate for DATABASESCRIPT rows against a schema built once for the
 * class. The connection pool is registered on Transaction first, so the delegate and the tests'
 * raw statements use the connection of the current transaction. Each test runs inside a
 * transaction begun before it and ended with end(false) after it.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.database.DatabaseScript;
import obvatia.dal.database.ConnectionPool;
import obvatia.dal.database.PDDatabaseScript;
import obvatia.dal.database.SchemaScriptRunner;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The persistence delegate base: create, load, store, remove, selection criteria, and the refusal
 * of a store over a change made by someone else.
 */
class PersistenceDelegateTest {

	private static final String URL = TestServer.dbUrl(PersistenceDelegateTest.class);
	private final PDDatabaseScript pd = new PDDatabaseScript();
	private Transaction tx;

	@BeforeAll
	static void open() throws Exception {
		// The pool has to be set before any Transaction.begin; close sets it back to null after
		// closing it.
		Transaction.setConnectionPool(new ConnectionPool(URL, "sa", ""));
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			// The schema is built over a direct connection, outside the pool.
			SchemaScriptRunner.createSchema(c);
		}
	}

	@AfterAll
	static void close() {
		Transaction.getConnectionPool().close();
		Transaction.setConnectionPool(null);
	}

	@BeforeEach
	void begin() {
		tx = Transaction.begin();
	}

	@AfterEach
	void end() {
		tx.end(false);
	}

	/**
	 * An unsaved script with the given code, fixed SQL text and active set; its id comes from
	 * create.
	 */
	private static DatabaseScript script(String code) {
		DatabaseScript ds = new DatabaseScript();
		ds.setCode(code);
		ds.setScript("select 1 from dual");
		ds.setActive(true);
		return ds;
	}

	@Test
	void createLoadStoreRemove() throws ServerArchipelException {
		// create returns the new id, and loading a fresh object keyed by it proves the row was
		// written.
		long id = pd.create(script("A"));
		DatabaseScript loaded = new DatabaseScript(id);
		pd.load(loaded);
		assertEquals("A", loaded.getCode());
		assertTrue(pd.getActiveScript(id));

		loaded.setActive(false);
		pd.store(loaded);
		// getActiveScript reads the flag from the database, so false here shows store wrote the
		// change.
		assertFalse(pd.getActiveScript(id));

		pd.remove(id);
		// Loading a removed id fails with ServerArchipelException.
		assertThrows(ServerArchipelException.class, () -> pd.load(new DatabaseScript(id)));
	}

	@Test
	void selectsByCriteria() throws ServerArchipelException {
		pd.create(script("B1"));
		pd.create(script("B2"));
		SelectionCriteria sc = new SelectionCriteria();
		// The lowercase pattern 'b%' still matches B1 and B2.
		sc.addCondition("code", SelectionCriteria.LIKE, "b%", 9);
		assertEquals(2, pd.getCollection(sc).size());
		sc = new SelectionCriteria();
		sc.addEqualCondition("code", "B2");
		assertEquals("B2", pd.getCollection(sc).get(0).getCode());
	}

	@Test
	void pagedListWithChosenColumns() throws Exception {
		for (String code : new String[] {"P1", "P2", "P3"}) {
			pd.create(script(code));
		}
		// Maps column index 1 to CODE and every other index to ACTIVE; only this mapping is used
		// to build the SQL.
		IDynamicSqlHelper columns = new PDDatabaseScript() {
			@Override
			public String getDBColumnNameByIndex(int index) {
				return index == 1 ? "CODE" : "ACTIVE";
			}
		};
		String from = " from DATABASESCRIPT where CODE like 'P%'";
		SelectionCriteria sc = new SelectionCriteria();
		// Shows CODE and orders by -1; the page below returns P2 before P1, so the negative index
		// sorts CODE descending.
		sc.setVisibleColumns(java.util.Arrays.asList(1));
		sc.setOrderedColumns(java.util.Arrays.asList(-1));
		// Without setRows the builder yields a count query, whose single value is the 3 rows
		// matching from.
		try (java.sql.PreparedStatement count = Transaction.getConnection()
				.prepareStatement(new PersistenceDelegateHelper(getClass()).prepareDynamicSql(sc, from, "", "DATABASESCRIPT_ID", columns))) {
			PersistenceDelegate.doBindRowLoadVariables(count, sc);
			java.sql.ResultSet rs = count.executeQuery();
			rs.next();
			assertEquals(3, rs.getLong(1));
		}
		// Rows 2 to 3 of the descending order P3, P2, P1 are P2 and P1, and CODE comes back as the
		// second column.
		sc.setRows(2, 3);
		try (java.sql.PreparedStatement page = Transaction.getConnection()
				.prepareStatement(new PersistenceDelegateHelper(getClass()).prepareDynamicSql(sc, from, "", "DATABASESCRIPT_ID", columns))) {
			PersistenceDelegate.doBindRowLoadVariables(page, sc);
			java.sql.ResultSet rs = page.executeQuery();
			rs.next();
			assertEquals("P2", rs.getString(2));
			rs.next();
			assertEquals("P1", rs.getString(2));
			assertFalse(rs.next());
		}
	}

	@Test
	void duplicateKeyGivesOracleCode() throws Exception {
		try (Statement s = Transaction.getConnection().createStatement()) {
			// Raw insert of key -5 twice; the second must fail with the code
			// ExceptionHandlerServer keeps as DUP_VAL_ON_INDEX.
			s.executeUpdate("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE) values (-5, 'D')");
			java.sql.SQLException e = assertThrows(java.sql.SQLException.class,
					() -> s.executeUpdate("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE) values (-5, 'D')"));
			assertEquals(obvatia.exceptions.ExceptionHandlerServer.DUP_VAL_ON_INDEX, e.getErrorCode());
		}
	}

	@Test
	void refusesStoreOverAnotherChange() throws Exception {
		// load records the row's user and timestamp; the raw update changes both to 77 and a fixed
		// time, so store must refuse and report them.
		long id = pd.create(script("C"));
		DatabaseScript mine = new DatabaseScript(id);
		pd.load(mine);
		try (Statement s = Transaction.getConnection().createStatement()) {
			s.executeUpdate("update DATABASESCRIPT set SYSTEMUSER_ID = 77, TIMESTAMP = TIMESTAMP '2020-01-01 00:00:00' where DATABASESCRIPT_ID = " + id);
		}
		mine.setScript("changed");
		RecordChangedException e = assertThrows(RecordChangedException.class, () -> pd.store(mine));
		assertEquals(77, e.getPOUpdateInfo().getSystemUserID());
		assertEquals(Timestamp.valueOf("2020-01-01 00:00:00"), e.getPOUpdateInfo().getTimestamp());
	}
}
