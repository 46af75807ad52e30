/*
 * Implements the DBTool operations for Oracle. setDatabaseParameters must run before
 * connectToDatabase, because the thin JDBC URL is built from the host, port and SID it stores. The
 * connection opened into the inherited field then serves strings, run and the callable statements.
 * Identifiers spliced into SQL text first pass name(), which accepts only a letter-led identifier
 * and upper-cases it; dictionary lookups bind their values as parameters. Schema upkeep
 * (compiling, grants, synonyms, statistics, Data Pump) reads Oracle's dictionary views and issues
 * one statement per row found, and backup work goes through the directory named by ABSDUMPDIR.
 */
package obvatia.dal.session;

import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.util.PropertiesChecked;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;
import javax.swing.JFrame;

/**
 * The database tool for Oracle: administers users and schemas over JDBC with Oracle's SQL and
 * data dictionary, and runs update scripts with SQL*Plus from the database home.
 */
public class DBToolOracle extends DBTool {

	/**
	 * Host, port and SID stay null until setDatabaseParameters stores them; url() concatenates
	 * whatever they hold.
	 */
	private String dbHost;
	private String dbPort;
	private String dbSid;
	/**
	 * ORACLE_HOME from the properties, or null, in which case getSqlPlusPath gives a bare "sqlplus
	 * ".
	 */
	private String databaseHomeDir;

	public DBToolOracle(JFrame parentFrame) throws NamingException, ServerArchipelException {
		super(parentFrame);
	}

	/** The tool made last, or a new one for the console window. */
	public static synchronized DBTool getInstance() {
		// The new object is not kept here. The returned value is whatever thisObj holds
		// afterwards, which stays null when construction failed and the error was only logged.
		if (thisObj == null) {
			try {
				new DBToolOracle(FrameServer.getInstance());
			} catch (NamingException | ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "DBToolOracle");
			}
		}
		return thisObj;
	}

	@Override
	public void setDatabaseParameters(String dbHost, String dbPort, String dbSid, PropertiesChecked properties) {
		this.dbHost = dbHost;
		this.dbPort = dbPort;
		this.dbSid = dbSid;
		// Null properties leave the home directory null.
		this.databaseHomeDir = properties == null ? null : properties.getProperty("ORACLE_HOME");
	}

	private String url(String dbName) {
		// For example, host db1, port 1521 and SID ORCL give jdbc:oracle:thin:@db1:1521:ORCL; a
		// non-null dbName takes the SID's place.
		return "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + (dbName == null ? dbSid : dbName);
	}

	@Override
	public boolean connectToDatabase(String user, String password, String dbName, boolean considerSysdbaRole) throws ServerArchipelException {
		try {
			Properties p = new Properties();
			p.put("user", user);
			p.put("password", password);
			if (considerSysdbaRole) {
				// internal_logon is the Oracle driver's property for logging on with the SYSDBA
				// role.
				p.put("internal_logon", "sysdba");
			}
			// Replaces the shared connection, which every later query and statement uses.
			connection = DriverManager.getConnection(url(dbName), p);
			return true;
		} catch (Exception e) {
			// Any failure is logged only, and the caller sees false.
			ExceptionHandlerServer.handleWithLogOnly(e, "Connect to " + url(dbName));
			return false;
		}
	}

	private static String name(String identifier) throws ServerArchipelException {
		// A letter first, then letters, digits, _, $ or #. Quotes, spaces and dots throw before
		// the text reaches SQL: "app_user" becomes APP_USER, while "x y" or "a.b" throw.
		if (identifier == null || !identifier.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
			throw new ServerArchipelException("Invalid name " + identifier, "");
		}
		return identifier.toUpperCase();
	}

	@Override
	public int compileInvalidObjectsWrapper() throws ServerArchipelException {
		List<String> invalid = strings("select object_type || ' ' || object_name from user_objects where status = 'INVALID'");
		for (String o : invalid) {
			// Splits at the last space only, so "PACKAGE BODY PKG_A" gives "PACKAGE BODY" and
			// "PKG_A".
			String[] p = o.split(" (?=[^ ]*$)");
			// "PACKAGE BODY PKG_A" becomes "alter PACKAGE PKG_A compile body", and "VIEW V1"
			// becomes "alter VIEW V1 compile". A name that name() rejects throws and ends the
			// loop.
			run("alter " + p[0].replace(" BODY", "") + " " + name(p[1]) + " compile" + (p[0].endsWith("BODY") ? " body" : ""));
		}
		// Counts what is still invalid after this single pass; that count is the result.
		return strings("select object_name from user_objects where status = 'INVALID'").size();
	}

	@Override
	public ArrayList<String> initDatabases() throws ServerArchipelException {
		// v$database has a row for the connected database only.
		return new ArrayList<>(strings("select name from v$database"));
	}

	@Override
	public String getHostName() {
		return dbHost;
	}

	@Override
	public ArrayList<String> getDatabaseUsers(String user, boolean includeSystem, String dbName) throws ServerArchipelException {
		// includeSystem as 1 makes "? = 1" true, which drops the oracle_maintained filter. A null
		// user matches everyone through "%"; otherwise it is an upper-cased prefix, so "ab"
		// becomes "AB%".
		return new ArrayList<>(strings("select username from all_users where (? = 1 or oracle_maintained = 'N') and username like ? order by username",
				includeSystem ? 1 : 0, user == null ? "%" : user.toUpperCase() + "%"));
	}

	@Override
	public ArrayList<String> createUserInDatabase(String user, String password, String dbName, boolean isAdmin) throws Exception {
		String u = name(user);
		// Double quotes are removed from the password so it stays inside the quoted literal. The
		// three statements run in order, and admins get dba instead of the view and synonym
		// grants.
		return run("create user " + u + " identified by \"" + password.replace("\"", "") + "\"", "grant connect, resource to " + u,
				isAdmin ? "grant dba to " + u : "grant create view, create synonym to " + u);
	}

	@Override
	public String getDataTS(String dbName, String user) throws ServerArchipelException {
		// The username is upper-cased to match the dictionary; an unknown user gives null.
		List<String> l = strings("select default_tablespace from dba_users where username = ?", user.toUpperCase());
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public ArrayList<String> createSortingUserInDatabase(String user, String password, String sortingTS, String dataTS) throws Exception {
		String u = name(user);
		// Both tablespace names pass name() too, before they are spliced in.
		return run("create user " + u + " identified by \"" + password.replace("\"", "") + "\" default tablespace " + name(dataTS)
				+ " temporary tablespace " + name(sortingTS), "grant connect, resource to " + u);
	}

	@Override
	public ArrayList<String> dropUserFromDatabase(String user, String dbName, boolean isComplete, boolean forceDestroy) throws Exception {
		// Either flag adds cascade, which also drops the user's objects.
		return run("drop user " + name(user) + (isComplete || forceDestroy ? " cascade" : ""));
	}

	@Override
	public void rebuildIndexes(String user, String dbName) throws ServerArchipelException {
		// Only NORMAL indexes are rebuilt. The owner is bound upper-cased here and checked by
		// name() before it is spliced into each statement.
		for (String index : strings("select index_name from all_indexes where owner = ? and index_type = 'NORMAL'", user.toUpperCase())) {
			run("alter index " + name(user) + "." + name(index) + " rebuild");
		}
	}

	@Override
	public void analyseSchema(String user, String dbName) throws ServerArchipelException {
		// Gathers optimizer statistics for the upper-cased schema; errors go to the handler and
		// are not thrown.
		try (java.sql.CallableStatement stmt = connection.prepareCall("{call dbms_stats.gather_schema_stats(?)}")) {
			stmt.setString(1, user.toUpperCase());
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public String getUserDatabaseVersion(String userName, String dbName) throws Exception {
		// The first DBVERSION row of the schema's DATABASESETTINGS, or null when the table is
		// empty.
		List<String> l = strings("select DBVERSION from " + name(userName) + ".DATABASESETTINGS");
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String getUserCustomerCode(String userName, String dbName) throws Exception {
		List<String> l = strings("select CODE from " + name(userName) + ".DATABASESETTINGS");
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String getDatabaseHomeDir() {
		return databaseHomeDir;
	}

	/** A schema imported from a dump keeps invalid objects; they are compiled again. */
	@Override
	public void actionsAfterImport(String user, String dbName) throws Exception {
		compileInvalidObjectsWrapper();
	}

	/** The SQL*Plus command, followed by the login. */
	@Override
	public String getSqlPlusPath() {
		// For example, home /opt/ora gives "/opt/ora/bin/sqlplus "; the trailing space separates
		// the login the caller appends.
		return (databaseHomeDir == null ? "" : databaseHomeDir + File.separator + "bin" + File.separator) + "sqlplus ";
	}

	/**
	 * Runs an operating system command (SQL*Plus with a command file); a non-zero exit fails.
	 * The password, when given, goes to the command's standard input (SQL*Plus prompts for it),
	 * so it is not seen on the process list.
	 */
	public void executeCommand(String command, String password, boolean inheritOutput) throws DBToolException {
		try {
			// Split on whitespace with no quoting, so no single argument can contain a space.
			ProcessBuilder pb = new ProcessBuilder(command.trim().split("\\s+"));
			// Merges error output into standard output, so one redirect below covers both.
			pb.redirectErrorStream(true);
			if (inheritOutput) {
				pb.inheritIO();
			} else {
				// Output that is not shown is discarded, so the process never waits on a full
				// pipe.
				pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			}
			Process process = pb.start();
			if (password != null) {
				// Closing the writer closes the process's standard input after the single password
				// line.
				try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
					in.write(password + System.lineSeparator());
				}
			}
			// Blocks until the command ends; its exit code decides success.
			int exit = process.waitFor();
			if (exit != 0) {
				throw new DBToolException("Command failed with exit code " + exit, command, exit);
			}
		} catch (IOException e) {
			throw new DBToolException("Command cannot be run: " + e.getMessage(), e.getMessage(), 1);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before reporting, so callers further up can still see
			// it.
			Thread.currentThread().interrupt();
			throw new DBToolException("Command interrupted", e.getMessage(), 1);
		}
	}

	/** Writes the lines to the file, replacing what it held. */
	public void createFreshAndWriteInFile(File file, ArrayList<String> lines) {
		try {
			// Lines are joined with no separator, so each must carry its own line ending; write
			// errors are logged only.
			Files.write(file.toPath(), String.join("", lines).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Writing " + file);
		}
	}

	@Override
	public ArrayList<String> getAllTableNames(String user, String dbName) throws Exception {
		return new ArrayList<>(strings("select table_name from all_tables where owner = ? order by table_name", user.toUpperCase()));
	}

	/** The interface tables (I_...) of the schema. */
	@Override
	public ArrayList<String> getAllI_TableNames(String user, String dbName) throws Exception {
		// substr is used rather than LIKE, where "_" would match any character; only names
		// starting with the literal "I_" qualify.
		return new ArrayList<>(strings("select table_name from all_tables where owner = ? and substr(table_name, 1, 2) = 'I_' order by table_name",
				user.toUpperCase()));
	}

	@Override
	protected void createPublicSynonyms() throws ServerArchipelException {
		// Gives each table, view and sequence of the connected user a same-named public synonym;
		// "or replace" keeps reruns from failing on existing ones.
		for (String object : strings("select object_name from user_objects where object_type in ('TABLE', 'VIEW', 'SEQUENCE')")) {
			run("create or replace public synonym " + name(object) + " for " + name(object));
		}
	}

	/** The read-only reporting account may select from every table. */
	@Override
	protected void grantToAbssoluteSelectTables() throws ServerArchipelException {
		// Covers the connected user's own tables only.
		for (String table : strings("select table_name from user_tables")) {
			run("grant select on " + name(table) + " to ABSSOLUTE");
		}
	}

	@Override
	protected void grantToAbssoluteSelectViews() throws ServerArchipelException {
		for (String view : strings("select view_name from user_views")) {
			run("grant select on " + name(view) + " to ABSSOLUTE");
		}
	}

	@Override
	public void grantToSortingUsers(String dbUser) throws Exception {
		// Grants every table of dbUser to every SORT% account, re-reading the accounts for each
		// table. For example, 50 tables and 2 sorting users run 100 grants.
		for (String table : strings("select table_name from all_tables where owner = ?", dbUser.toUpperCase())) {
			for (String sortingUser : strings("select username from all_users where substr(username, 1, 4) = 'SORT'")) {
				run("grant select, insert, update on " + name(dbUser) + "." + name(table) + " to " + name(sortingUser));
			}
		}
	}

	@Override
	public String retrieveBackupLocation(String user, String dbName) throws ServerArchipelException {
		// ABSDUMPDIR is the directory name the backup methods share; null means it does not exist.
		List<String> l = strings("select directory_path from all_directories where directory_name = ?", ABSDUMPDIR);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public void updateBackupLocation(String user, String dbName, String oracleDirectory) throws ServerArchipelException {
		// Single quotes are removed from the path so it stays inside the literal.
		run("create or replace directory " + ABSDUMPDIR + " as '" + oracleDirectory.replace("'", "") + "'");
	}

	@Override
	public boolean retreiveBeckupDirectoryAccessForNormalConnection(String dbName, String user, boolean isAdmin) throws ServerArchipelException {
		// Admins always pass; others need at least one privilege row on the dump directory.
		return isAdmin || !strings("select privilege from all_tab_privs where table_name = ? and grantee = ?", ABSDUMPDIR, user.toUpperCase()).isEmpty();
	}

	/** The dump files in the backup directory. */
	@Override
	public ArrayList<String> retreiveBackupFileNamesFromBackupLocation(String user, String dbName, String oracleDirectory) throws ServerArchipelException {
		String location = retrieveBackupLocation(user, dbName);
		ArrayList<String> result = new ArrayList<>();
		// The path is listed on the machine running this code, matching ".dmp" in any case. A
		// missing location or an unreadable directory gives an empty list.
		File[] files = location == null ? null : new File(location).listFiles((d, n) -> n.toLowerCase().endsWith(".dmp"));
		for (File f : files == null ? new File[0] : files) {
			result.add(f.getName());
		}
		return result;
	}

	/** Whether the user has the permission (1 read, 2 write) on the directory. */
	@Override
	public boolean retrieveBackupPermission(String dbName, String user, String oracleDirectory, int permission) throws ServerArchipelException {
		// permission 1 checks READ, and any other value checks WRITE.
		return !strings("select privilege from all_tab_privs where table_name = ? and grantee = ? and privilege = ?", oracleDirectory.toUpperCase(),
				user.toUpperCase(), permission == 1 ? "READ" : "WRITE").isEmpty();
	}

	@Override
	public void grantOrRevokeBackupPermission(boolean grantPermissions, String dbName, String user, String databasePrivilege)
			throws ServerArchipelException {
		// Anything other than "READ", in any case, becomes write.
		String privilege = "READ".equalsIgnoreCase(databasePrivilege) ? "read" : "write";
		run((grantPermissions ? "grant " : "revoke ") + privilege + " on directory " + ABSDUMPDIR + (grantPermissions ? " to " : " from ") + name(user));
	}

	@Override
	public String retrieveDatabaseSCN(String user) throws ServerArchipelException {
		// The current SCN is turned into text in the database.
		List<String> l = strings("select to_char(current_scn) from v$database");
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String retrieveDBVersion(String user) throws ServerArchipelException {
		List<String> l = strings("select banner from v$version where rownum = 1");
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String retrieveDBHost(String user) throws ServerArchipelException {
		List<String> l = strings("select host_name from v$instance");
		// Falls back to the configured host when v$instance returns no row.
		return l.isEmpty() ? dbHost : l.get(0);
	}

	/** Exports the schema with Data Pump into the directory. */
	@Override
	public void startDataPumpExport(String dbName, String dbUser, String directory, String dumpfile, boolean compress) throws ServerArchipelException {
		dataPump("EXPORT", dbUser, directory, dumpfile, null, compress);
	}

	/** Imports the dump with Data Pump, into another schema when remapSchemaName is given. */
	@Override
	public void startDataPumpImport(String dbName, String dbUser, String directory, String dumpFile, String remapSchemaName)
			throws ServerArchipelException {
		dataPump("IMPORT", dbUser, directory, dumpFile, remapSchemaName, false);
	}

	private void dataPump(String operation, String schema, String directory, String dumpFile, String remapTo, boolean compress)
			throws ServerArchipelException {
		// Optional calls are added to the block text only when used, so the bind numbering below
		// must follow the same two conditions.
		String block = "declare h number; state varchar2(30); begin h := dbms_datapump.open(?, 'SCHEMA'); "
				+ "dbms_datapump.add_file(h, ?, ?); dbms_datapump.metadata_filter(h, 'SCHEMA_LIST', ?); "
				+ (remapTo != null ? "dbms_datapump.metadata_remap(h, 'REMAP_SCHEMA', ?, ?); " : "")
				+ (compress ? "dbms_datapump.set_parameter(h, 'COMPRESSION', 'ALL'); " : "")
				+ "dbms_datapump.start_job(h); dbms_datapump.wait_for_job(h, state); end;";
		try (java.sql.CallableStatement stmt = connection.prepareCall(block)) {
			int i = 1;
			stmt.setString(i++, operation);
			stmt.setString(i++, dumpFile);
			stmt.setString(i++, directory);
			// SCHEMA_LIST takes a list expression, so the name goes in quoted: 'APP'.
			stmt.setString(i++, "'" + schema.toUpperCase() + "'");
			if (remapTo != null) {
				stmt.setString(i++, schema.toUpperCase());
				// Source schema first, then the target, for REMAP_SCHEMA.
				stmt.setString(i, remapTo.toUpperCase());
			}
			// wait_for_job makes execute return only after the job ends; errors go to the handler
			// and are not rethrown.
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
