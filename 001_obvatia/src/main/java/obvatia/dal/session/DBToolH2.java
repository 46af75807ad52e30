package obvatia.dal.session;

import obvatia.bl.Main;
import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.VersionEnum;
import obvatia.bl.session.UpdateDBToolH2;
import obvatia.dal.database.SchemaScriptRunner;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.util.PropertiesChecked;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.swing.JFrame;


/**
 * The database tool for H2, the database this program runs on when no Oracle is configured:
 * administers users and schemas over JDBC with H2's SQL and INFORMATION_SCHEMA, runs the update
 * scripts over JDBC ({@link UpdateDBToolH2}) and exports / imports a schema with H2's
 * SCRIPT / RUNSCRIPT where the Oracle tool uses Data Pump. It also creates the schema of a new
 * database ({@link #createDatabase(Connection)}).
 */
public class DBToolH2 extends DBTool {


	private String dbUrl;
	private String backupLocation;

	public DBToolH2(JFrame parentFrame) throws NamingException, ServerArchipelException {
		super(parentFrame);
		dbUrl = Main.getSetting(Main.DB_URL);
		// The dump folder sits beside the SQL script folder.
		backupLocation = dirSqlScripts.getParent() + File.separator + "dump";
	}

	/** The tool made last if it is an H2 one, else a new one for the console window. */
	public static synchronized DBToolH2 getInstance() {
		if (!(thisObj instanceof DBToolH2)) {
			try {
				// Only the construction is done here; the tool returned is read from thisObj.
				new DBToolH2(FrameServer.getInstance());
			} catch (NamingException | ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "DBToolH2");
			}
		}
		return (DBToolH2) thisObj;
	}

	/**
	 * Creates the schema of a new database: runs the creation scripts (<code>schema/NN_part.sql</code>
	 * on the class path, in the order of {@link SchemaScriptRunner#SCRIPTS}), records the server's
	 * version as the database's and commits.
	 */
	public static void createDatabase(Connection con) throws SQLException, IOException {
		SchemaScriptRunner.createSchema(con);
		VersionDto version = Version.getInstance().getVersionManualArgument();
		// A version given as argument wins; otherwise the first server version found is recorded.
		if (version == null) {
			version = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_IMPL).get(0);
		}
		// No where clause: every settings row gets the version.
		try (PreparedStatement stmt = con.prepareStatement("update DATABASESETTINGS set DBVERSION = ?")) {
			stmt.setString(1, version.toString(false, false));
			stmt.executeUpdate();
		}
		// JDBC forbids commit under auto-commit, so it is called only when auto-commit is off.
		if (!con.getAutoCommit()) {
			con.commit();
		}
	}

	/** The connection opened by {@link #connectToDatabase}. */
	public Connection getConnection() {
		return connection;
	}

	public String getDbUser() {
		return dbUser;
	}

	/** The database URL is the server's; host, port and SID have no meaning for an H2 URL. */
	@Override
	public void setDatabaseParameters(String dbHost, String dbPort, String dbSid, PropertiesChecked properties) {
		// Only a full H2 URL passed as SID replaces the URL; host and port are ignored.
		if (dbSid != null && dbSid.startsWith("jdbc:h2:")) {
			dbUrl = dbSid;
		}
	}

	private String url(String dbName) {
		// Same rule per call: a database name that is not an H2 URL falls back to the tool's URL.
		return dbName != null && dbName.startsWith("jdbc:h2:") ? dbName : dbUrl;
	}

	/** H2 has no SYSDBA role: an admin user does the administration. */
	@Override
	public boolean connectToDatabase(String user, String password, String dbName, boolean considerSysdbaRole) throws ServerArchipelException {
		try {
			// A failed connect is only logged and returns false; the password is kept for the
			// update tool.
			connection = DriverManager.getConnection(url(dbName), user, password);
			dbUser = user;
			dbPassword = password;
			updateTool = new UpdateDBToolH2(user, password, dirSqlScripts, serverMgr.getDBUpdateType(), this);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Connect to " + url(dbName));
			return false;
		}
	}

	/** The name as a quoted identifier (a table may be named like a keyword, e.g. DAY). */
	private static String name(String identifier) throws ServerArchipelException {
		// Only letters, digits, _, $ and #, starting with a letter, so the quoted name can hold no
		// quote. Upper case matches H2's unquoted names: day becomes "DAY".
		if (identifier == null || !identifier.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
			throw new ServerArchipelException("Invalid name " + identifier, "");
		}
		return "\"" + identifier.toUpperCase() + "\"";
	}

	private static String literal(String value) {
		// Doubles each single quote, e.g. it's becomes 'it''s'. A null value throws
		// NullPointerException.
		return "'" + value.replace("'", "''") + "'";
	}

	/** The schema of a user: the schema of that name, else the connection's own (PUBLIC). */
	private String schemaOf(String user) throws ServerArchipelException {
		// Compared in upper case, as H2 keeps unquoted names.
		if (user != null && !strings("select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME = ?", user.toUpperCase()).isEmpty()) {
			return user.toUpperCase();
		}
		try {
			return connection.getSchema();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/** H2 keeps no invalid objects (views and aliases are checked when made): nothing to compile. */
	@Override
	public int compileInvalidObjectsWrapper() {
		return 0;
	}

	/** The database of the URL (H2 serves one database per URL). */
	@Override
	public ArrayList<String> initDatabases() throws ServerArchipelException {
		// DATABASE() gives the name of the open database: one entry.
		return new ArrayList<>(strings("select DATABASE()"));
	}

	@Override
	public String getHostName() {
		return retrieveDBHost(dbUser);
	}

	@Override
	public ArrayList<String> getDatabaseUsers(String user, boolean includeSystem, String dbName) throws ServerArchipelException {
		// includeSystem lists admin users too; a null user lists all, otherwise the names starting
		// with it.
		return new ArrayList<>(strings("select USER_NAME from INFORMATION_SCHEMA.USERS where (? = 1 or IS_ADMIN = false) and USER_NAME like ?"
				+ " order by USER_NAME", includeSystem ? 1 : 0, user == null ? "%" : user.toUpperCase() + "%"));
	}

	/** A user with a schema of its own name; an admin user may administer the database. */
	@Override
	public ArrayList<String> createUserInDatabase(String user, String password, String dbName, boolean isAdmin) throws Exception {
		String u = name(user);
		// The schema is owned by the user of the same name, which schemaOf then finds.
		return run("create user " + u + " password " + literal(password) + (isAdmin ? " admin" : ""),
				"create schema if not exists " + u + " authorization " + u);
	}

	/** H2 has no tablespaces. */
	@Override
	public String getDataTS(String dbName, String user) {
		return null;
	}

	/** A user without a schema of its own; H2 has no tablespaces, so those are not used. */
	@Override
	public ArrayList<String> createSortingUserInDatabase(String user, String password, String sortingTS, String dataTS) throws Exception {
		return run("create user " + name(user) + " password " + literal(password));
	}

	@Override
	public ArrayList<String> dropUserFromDatabase(String user, String dbName, boolean isComplete, boolean forceDestroy) throws Exception {
		String u = name(user);
		if (isComplete || forceDestroy) {
			// A complete drop removes the schema with all its objects before the user; otherwise
			// only the user goes.
			ArrayList<String> done = run("drop schema if exists " + u + " cascade");
			done.addAll(run("drop user " + u));
			return done;
		}
		return run("drop user " + u);
	}

	/** H2 keeps its indexes balanced and has no rebuild command: nothing to do. */
	@Override
	public void rebuildIndexes(String user, String dbName) {
	}

	/** Updates the selectivity statistics of the user's tables. */
	@Override
	public void analyseSchema(String user, String dbName) throws ServerArchipelException {
		String schema = schemaOf(user);
		for (String table : getAllTableNames(user, dbName)) {
			// A table name outside name()'s pattern stops the run with an exception.
			run("analyze table " + name(schema) + "." + name(table));
		}
	}

	@Override
	public String getUserDatabaseVersion(String userName, String dbName) throws Exception {
		// No settings row gives null.
		List<String> l = strings("select DBVERSION from " + name(schemaOf(userName)) + ".DATABASESETTINGS");
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String getUserCustomerCode(String userName, String dbName) throws Exception {
		List<String> l = strings("select CODE from " + name(schemaOf(userName)) + ".DATABASESETTINGS");
		return l.isEmpty() ? null : l.get(0);
	}

	/** The folder of the H2 engine (its jar), which the scripts are run with. */
	@Override
	public String getDatabaseHomeDir() {
		try {
			// The folder of the jar holding org.h2.Driver; null when it can't be found.
			return new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		} catch (Exception e) {
			return null;
		}
	}

	/** An imported script leaves nothing to compile or repair. */
	@Override
	public void actionsAfterImport(String user, String dbName) {
	}

	@Override
	public ArrayList<String> getAllTableNames(String user, String dbName) throws ServerArchipelException {
		return new ArrayList<>(strings("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_TYPE = 'BASE TABLE'"
				+ " order by TABLE_NAME", schemaOf(user)));
	}

	/** The interface tables (I_...) of the schema. */
	@Override
	public ArrayList<String> getAllI_TableNames(String user, String dbName) throws ServerArchipelException {
		// substr rather than like, since in like the _ would be a wildcard.
		return new ArrayList<>(strings("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_TYPE = 'BASE TABLE'"
				+ " and substr(TABLE_NAME, 1, 2) = 'I_' order by TABLE_NAME", schemaOf(user)));
	}

	/** H2 has no public synonyms; the program's users work in the schema's own names. */
	@Override
	protected void createPublicSynonyms() {
	}

	/** The read-only reporting account, if it exists, may select from every table. */
	@Override
	protected void grantToAbssoluteSelectTables() throws ServerArchipelException {
		grantSelectToAbssolute("BASE TABLE");
	}

	@Override
	protected void grantToAbssoluteSelectViews() throws ServerArchipelException {
		grantSelectToAbssolute("VIEW");
	}

	private void grantSelectToAbssolute(String tableType) throws ServerArchipelException {
		// Without an ABSSOLUTE user nothing is granted.
		if (strings("select USER_NAME from INFORMATION_SCHEMA.USERS where USER_NAME = 'ABSSOLUTE'").isEmpty()) {
			return;
		}
		String schema = schemaOf(dbUser);
		for (String table : strings("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_TYPE = ?", schema, tableType)) {
			run("grant select on " + name(schema) + "." + name(table) + " to ABSSOLUTE");
		}
	}

	@Override
	public void grantToSortingUsers(String dbUser) throws Exception {
		String schema = schemaOf(dbUser);
		// Sorting users are those whose name starts with SORT, again by substr.
		List<String> sortingUsers = strings("select USER_NAME from INFORMATION_SCHEMA.USERS where substr(USER_NAME, 1, 4) = 'SORT'");
		for (String table : getAllTableNames(dbUser, null)) {
			for (String sortingUser : sortingUsers) {
				run("grant select, insert, update on " + name(schema) + "." + name(table) + " to " + name(sortingUser));
			}
		}
	}

	/** H2 has no directory objects: the backups are written to a folder of the server. */
	@Override
	public String retrieveBackupLocation(String user, String dbName) {
		return backupLocation;
	}

	@Override
	public void updateBackupLocation(String user, String dbName, String oracleDirectory) {
		backupLocation = oracleDirectory;
	}

	/** H2 lets only admin users write or read script files; the folder must be there. */
	@Override
	public boolean retreiveBeckupDirectoryAccessForNormalConnection(String dbName, String user, boolean isAdmin) throws ServerArchipelException {
		return isAdmin(user) && new File(backupLocation).isDirectory();
	}

	private boolean isAdmin(String user) throws ServerArchipelException {
		return !strings("select USER_NAME from INFORMATION_SCHEMA.USERS where USER_NAME = ? and IS_ADMIN = true", user.toUpperCase()).isEmpty();
	}

	/** The script files (dumps) in the backup folder. */
	@Override
	public ArrayList<String> retreiveBackupFileNamesFromBackupLocation(String user, String dbName, String oracleDirectory) {
		ArrayList<String> result = new ArrayList<>();
		// A null folder means the backup folder; only .sql, .zip and .gz files, in any case.
		// listFiles gives null for a missing folder, read as no files.
		File[] files = new File(oracleDirectory == null ? backupLocation : oracleDirectory).listFiles((d, n) -> n.toLowerCase().matches(".*\\.(sql|zip|gz)"));
		for (File f : files == null ? new File[0] : files) {
			result.add(f.getName());
		}
		return result;
	}

	/**
	 * Whether the user may export (write the folder), import (read it) or both: H2 lets admin users
	 * only run SCRIPT TO / RUNSCRIPT FROM a file.
	 */
	@Override
	public boolean retrieveBackupPermission(String dbName, String user, String oracleDirectory, int permission) throws ServerArchipelException {
		File dir = new File(oracleDirectory == null ? backupLocation : oracleDirectory);
		boolean ok = dir.isDirectory();
		// Each check narrows ok: CHECK_PRIV_ALL needs the folder writable and readable and the
		// user an admin.
		if (permission == CHECK_PRIV_ALL || permission == CHECK_PRIV_EXP_ONLY) {
			ok = ok && dir.canWrite() && isAdmin(user);
		}
		if (permission == CHECK_PRIV_ALL || permission == CHECK_PRIV_IMP_ONLY) {
			ok = ok && dir.canRead() && isAdmin(user);
		}
		return ok;
	}

	/** H2 grants the right to write and read script files with the admin right. */
	@Override
	public void grantOrRevokeBackupPermission(boolean grantPermissions, String dbName, String user, String databasePrivilege)
			throws ServerArchipelException {
		// The boolean is written into the SQL: admin true grants, admin false revokes.
		run("alter user " + name(user) + " admin " + grantPermissions);
	}

	/** H2 has no system change number; the nearest is the database's modification count. */
	@Override
	public String retrieveDatabaseSCN(String user) throws ServerArchipelException {
		// No such setting gives null.
		List<String> l = strings("select SETTING_VALUE from INFORMATION_SCHEMA.SETTINGS where SETTING_NAME = 'info.MODIFICATION_DATA_ID'");
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public String retrieveDBVersion(String user) throws ServerArchipelException {
		List<String> l = strings("select 'H2 ' || H2VERSION()");
		return l.isEmpty() ? null : l.get(0);
	}

	/** The host of a server URL (jdbc:h2:tcp://host:port/...), else this machine. */
	@Override
	public String retrieveDBHost(String user) {
		String url = dbUrl == null ? "" : dbUrl;
		int i = url.indexOf("://");
		if (i < 0) {
			return "localhost";
		}
		String rest = url.substring(i + 3);
		return rest.split("[:/;]", 2)[0];
	}

	/** Writes the schema (tables, data, sequences...) as an SQL script into the folder, compressed if asked. */
	@Override
	public void startDataPumpExport(String dbName, String dbUser, String directory, String dumpfile, boolean compress) throws ServerArchipelException {
		String file = new File(directory, dumpfile).getAbsolutePath();
		// The compression follows the file's ending: .gz gives GZIP, any other ZIP.
		run("script to " + literal(file) + (compress ? " compression " + compression(dumpfile) : "") + " schema " + name(schemaOf(dbUser)));
	}

	/**
	 * Runs an exported script into the database. A script holds the schema's own name, so it can't be
	 * imported into another schema.
	 */
	@Override
	public void startDataPumpImport(String dbName, String dbUser, String directory, String dumpFile, String remapSchemaName)
			throws ServerArchipelException {
		// Compared without case to the user's schema; no remap name imports into the script's own
		// schema.
		if (remapSchemaName != null && !remapSchemaName.equalsIgnoreCase(schemaOf(dbUser))) {
			throw new ServerArchipelException("An H2 script can't be imported into another schema (" + remapSchemaName + ")", "");
		}
		String lower = dumpFile.toLowerCase();
		// Only .zip and .gz files are read as compressed, matching the export's endings.
		run("runscript from " + literal(new File(directory, dumpFile).getAbsolutePath())
				+ (lower.endsWith(".zip") || lower.endsWith(".gz") ? " compression " + compression(dumpFile) : ""));
	}

	private static String compression(String file) {
		return file.toLowerCase().endsWith(".gz") ? "GZIP" : "ZIP";
	}

	/** H2's command-line shell, which runs scripts as SQL*Plus does for Oracle. */
	@Override
	public String getSqlPlusPath() {
		String home = getDatabaseHomeDir();
		// The * is the class path wildcard for every jar of the engine's folder; with no folder it
		// takes the working directory's jars. The trailing space leaves room for arguments.
		return "java -cp " + (home == null ? "" : home + File.separator) + "* org.h2.tools.Shell ";
	}
}
