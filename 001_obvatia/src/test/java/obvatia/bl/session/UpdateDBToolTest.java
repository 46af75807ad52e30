/*
 * Tests the database tool on an H2 test server. A temporary directory holds the scripts, log and
 * dump folders and is set as obvatia.home before the server starts. Every test shares one DBToolH2
 * connection and one UpdateDBToolH2 that runs scripts over it. Scripts are written into the
 * scripts folder, registered in SQLSCRIPT and executed, and their status is read back over a
 * separate JDBC connection. Other tests cover the sqlplus call, conversion scripts, the choice of
 * update scripts, consistency checks bound to a system setting, and user administration with
 * schema export and import; the property is restored at the end.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.VersionDto;
import obvatia.dal.session.DBTool;
import obvatia.dal.session.DBToolH2;
import obvatia.dal.session.DBToolUtils;
import obvatia.exceptions.DBToolException;
import obvatia.util.ABSFolders;

/**
 * The database tool on H2: update scripts run over JDBC and are logged in SQLSCRIPT,
 * conversion scripts are picked once, and the schema is administered and exported.
 */
class UpdateDBToolTest {

	/**
	 * Value of obvatia.home before the tests, or null when it was unset; stop either puts it back
	 * or clears the property.
	 */
	private static String before;
	/**
	 * Temporary directory used as obvatia.home by all tests; the folders created in start and the
	 * fake Oracle home lie under it.
	 */
	private static Path home;
	private static DBToolH2 tool;
	/**
	 * Runs update scripts through the shared tool, so scripts and checks use the same database
	 * connection.
	 */
	private static UpdateDBToolH2 update;

	@BeforeAll
	static void start() throws Exception {
		// Read before the property is overwritten, otherwise the old value would be lost for stop.
		before = System.getProperty("obvatia.home");
		home = Files.createTempDirectory("dbtool");
		// Set before TestServer.start and before any tool is built, so anything below that reads
		// obvatia.home gets the temporary directory.
		System.setProperty("obvatia.home", home.toString());
		// The folders must exist before scripts are written into them and before executed scripts
		// are moved into the completed folder.
		for (String dir : new String[] {"sqlscripts/completed", "sqlscripts/log", "sqlscripts/createdatabase", "dump"}) {
			Files.createDirectories(home.resolve(dir));
		}
		TestServer.start(UpdateDBToolTest.class);
		tool = new DBToolH2(null);
		// The connection must succeed, otherwise every test would run without a database.
		assertTrue(tool.connectToDatabase("sa", "", TestServer.dbUrl(UpdateDBToolTest.class), true));
		update = new UpdateDBToolH2("sa", "", new File(ABSFolders.getInstance().getSQLScriptsFolder()), "script", tool);
	}

	@AfterAll
	static void stop() throws Exception {
		// The tool's connection is closed before the server it points to is stopped.
		tool.getConnection().close();
		TestServer.stop();
		if (before == null) {
			System.clearProperty("obvatia.home");
		} else {
			System.setProperty("obvatia.home", before);
		}
	}

	/**
	 * Writes sql into a file of that name in the scripts folder, replacing any file of the same
	 * name, and returns the file.
	 */
	private static File script(String name, String sql) throws Exception {
		return Files.write(Path.of(ABSFolders.getInstance().getSQLScriptsFolder(), name), sql.getBytes()).toFile();
	}

	/**
	 * Returns ISSUCCESSFUL of the SQLSCRIPT row for scriptName, read over its own connection, or
	 * null when no such row exists; only the first row is read.
	 */
	private static String status(String scriptName) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(UpdateDBToolTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select ISSUCCESSFUL from SQLSCRIPT where SCRIPTNAME = '" + scriptName + "'")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void executeScriptsRunsAndLogsThemAndStopsAtAFailure() throws Exception {
		// The version parts order the files, so the good script (.01) runs before the failing one
		// (.02).
		File ok = script("Script_01.01.01.01.sql", "create table T_UPDATED (ID NUMBER(12));\ninsert into T_UPDATED values (7);\n");
		File bad = script("Script_01.01.01.02.sql", "insert into NO_SUCH_TABLE values (1);\n");
		// Registering the scripts logs them with status X, meaning not yet run.
		update.insertUpdateScriptsToBeRun(Arrays.asList(ok, bad));
		assertEquals("X", status(ok.getName()));

		// The failing insert aborts executeScripts: the good script is logged Y, the bad one N,
		// and the tool keeps the failing script's name and a non-zero error code.
		DBToolException e = assertThrows(DBToolException.class, () -> update.executeScripts(Arrays.asList(ok, bad), null, false));
		assertTrue(e.getOriginalMessage().contains("NO_SUCH_TABLE"));
		assertEquals("Y", status(ok.getName()));
		assertEquals("N", status(bad.getName()));
		assertEquals(bad.getName(), update.getCurrentScriptName());
		assertTrue(update.getCurrentErrorCode() != 0);
		// The good script was moved into the completed folder, while the failed one stays in the
		// scripts folder.
		assertTrue(new File(ABSFolders.getInstance().getSQLScriptsCompletedFolder(), ok.getName()).exists());
		assertTrue(bad.exists());
		assertTrue(tool.getAllTableNames("sa", null).contains("T_UPDATED"));
		assertTrue(tool.isScriptRunIntoDatabase(ok.getName()));
	}

	@Test
	void sqlPlusGetsThePasswordOnItsInputNotItsCommandLine() throws Exception {
		// Fake sqlplus under a fake ORACLE_HOME: it writes its arguments to sqlplus.args and the
		// first input line, waiting up to five seconds, to sqlplus.in.
		Path bin = Files.createDirectories(home.resolve("oracle/bin"));
		Files.write(bin.resolve("sqlplus"), "#!/bin/bash\necho \"$@\" > \"$0.args\"\nread -t 5 pw; echo \"$pw\" > \"$0.in\"\n".getBytes());
		bin.resolve("sqlplus").toFile().setExecutable(true);
		obvatia.util.PropertiesChecked props = new obvatia.util.PropertiesChecked(null);
		props.setProperty("ORACLE_HOME", home.resolve("oracle").toString());
		// ORACLE_HOME is given through props, so the stub under home is the sqlplus that runs.
		new obvatia.dal.session.DBToolOracle(null).setDatabaseParameters("localhost", "1521", "ORCL", props);
		File s = script("Script_01.01.01.09.sql", "select 1 from DUAL;\n");
		// Without a tool argument the update tool runs the script through sqlplus, which lets the
		// test see how the password is passed.
		new UpdateDBTool("ABS", "Secret42", s.getParentFile(), "script").insertUpdateScriptsToBeRun(Arrays.asList(s));
		assertFalse(Files.readString(bin.resolve("sqlplus.args")).contains("Secret42"));
		assertEquals("Secret42", Files.readString(bin.resolve("sqlplus.in")).trim());
		// Removed so later tests do not find this script in the scripts folder.
		s.delete();
	}

	@Test
	void conversionScriptsAreRunOnce() throws Exception {
		VersionDto v = AppServer.getInstance().getServerVer();
		// The name carries the hash of the running server version, so the script counts as a
		// conversion script for this version.
		String name = "deleteITables." + DBToolUtils.getServerVersionHash(v) + ".sql";
		File conv = script(name, "delete from SQLSCRIPT where 1 = 0;\n");
		List<File> toRun = update.getConversionScriptsToRun();
		assertEquals(Arrays.asList(conv), toRun);

		// Running it logs the conversion script in SQLSCRIPT as successful.
		update.executeScripts(toRun, null, false);
		assertEquals("Y", status(name));
		// Written again with the same name, it is no longer offered, and the file is gone from the
		// scripts folder after the second lookup.
		script(name, "delete from SQLSCRIPT where 1 = 0;\n");
		assertTrue(update.getConversionScriptsToRun().isEmpty());
		assertFalse(new File(ABSFolders.getInstance().getSQLScriptsFolder(), name).exists());
	}

	@Test
	void anAuditScriptOfAVersionWithoutUpdateScriptsIsSortedOut() throws Exception {
		VersionDto v = AppServer.getInstance().getServerVer();
		// An older script in the completed folder, of a lower version than the server.
		File older = Files.write(Path.of(ABSFolders.getInstance().getSQLScriptsCompletedFolder(), "Script_00.01.001.01.sql"),
				"select 1 from DUAL;\n".getBytes()).toFile();
		// Script of the server's own version with the .999 suffix.
		File audit = script("Script_" + v.getVersionForDBScripts() + ".999.sql", "select 1 from DUAL;\n");
		obvatia.dal.Transaction t = obvatia.dal.Transaction.begin();
		try {
			// The same version is given for both arguments.
			tool.fillDBToolDetails(v, v, "X");
			// The two private methods are called through reflection, fillFirstScriptsList first,
			// because getUpdateScriptsToRun works on the list it fills.
			java.lang.reflect.Method fill = DBTool.class.getDeclaredMethod("fillFirstScriptsList");
			java.lang.reflect.Method toRun = DBTool.class.getDeclaredMethod("getUpdateScriptsToRun", boolean.class, boolean.class);
			fill.setAccessible(true);
			toRun.setAccessible(true);
			fill.invoke(tool);
			// the database already has this version, so its audit script is not to be run
			assertFalse(((List<?>) toRun.invoke(tool, false, false)).contains(audit));
		} finally {
			// The transaction is ended and both files are deleted whatever the assertion gives, so
			// other tests do not see them.
			t.end(false);
			older.delete();
			audit.delete();
		}
	}

	@Test
	void consistencyCheckBoundToASystemSettingRunsWhenTheSettingHoldsItsValue() throws Exception {
		// Log folder created before the check runs.
		Files.createDirectories(home.resolve("log"));
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(UpdateDBToolTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// The setting CHECKDEPOTS holds Y, the value that the binding row below asks for, so
			// the check is due.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (9001, 'CHECKDEPOTS', 'Y')");
			// The check's statement returns one row, and that row counts as an error of the check.
			s.executeUpdate("insert into DBCONSISTENCYCHECK (DBCONSISTENCYCHECK_ID, DESCRIPTION, SQLSTATEMENT, ERRORMESSAGE)"
					+ " values (1, 'Depots without code', 'select 1 as DEPOT from DUAL', 'A depot has no code')");
			s.executeUpdate("insert into DBCHECKONSYSTEMSETTING (DBCONSISTENCYCHECK_ID, NAME, VALUE) values (1, 'CHECKDEPOTS', 'Y')");
		}
		obvatia.dal.Transaction t = obvatia.dal.Transaction.begin();
		try {
			// the check runs and reports its error row
			assertFalse(tool.doCheck(null, 1));
		} finally {
			t.end(false);
		}
	}

	@Test
	void usersAreAdministeredAndTheSchemaExportedAndImported() throws Exception {
		// A user whose name starts with SORT, so the lookup by that prefix finds it.
		tool.createUserInDatabase("SORT1", "pw", null, false);
		assertTrue(tool.getDatabaseUsers("SORT", false, null).contains("SORT1"));
		tool.grantToSortingUsers("sa");
		// Every name returned by getAllI_TableNames must start with I_.
		assertTrue(tool.getAllI_TableNames("sa", null).stream().allMatch(t -> t.startsWith("I_")));

		String dir = tool.retrieveBackupLocation("sa", null);
		// Permission on the backup location is checked for all privileges before the export.
		assertTrue(tool.retrieveBackupPermission(null, "sa", dir, DBToolH2.CHECK_PRIV_ALL));
		tool.startDataPumpExport(null, "sa", dir, "backup.zip", true);
		// The export leaves exactly one file, backup.zip, in the backup location.
		assertEquals(Arrays.asList("backup.zip"), tool.retreiveBackupFileNamesFromBackupLocation("sa", null, dir));
		// imported into a new database, as Data Pump imports into a new schema
		String copy = "jdbc:h2:mem:UpdateDBToolCopy;MODE=Oracle;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(copy, "sa", "")) {
			// The tool's own connection is switched to the copy, so the import writes there and
			// not into the test database.
			tool.getConnection().close();
			tool.connectToDatabase("sa", "", copy, true);
			tool.startDataPumpImport(null, "sa", dir, "backup.zip", null);
			assertTrue(tool.getAllTableNames("sa", null).contains("SQLSCRIPT"));
			tool.getConnection().close();
		} finally {
			// Reconnects to the test server even when the import fails, so the rest of this test
			// and later tests use the right database.
			tool.connectToDatabase("sa", "", TestServer.dbUrl(UpdateDBToolTest.class), true);
		}

		// Dropping the user removes it from the SORT lookup again.
		tool.dropUserFromDatabase("SORT1", null, true, false);
		assertFalse(tool.getDatabaseUsers("SORT", false, null).contains("SORT1"));
	}
}
