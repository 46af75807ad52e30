package obvatia.dal.session;

import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.util.PropertiesChecked;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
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

	private String dbHost;
	private String dbPort;
	private String dbSid;
	private String databaseHomeDir;
	private Connection connection;

	public DBToolOracle(JFrame parentFrame) throws NamingException, ServerArchipelException {
		super(parentFrame);
	}

	/** The tool made last, or a new one for the console window. */
	public static synchronized DBTool getInstance() {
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
		this.databaseHomeDir = properties == null ? null : properties.getProperty("ORACLE_HOME");
	}

	private String url(String dbName) {
		return "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + (dbName == null ? dbSid : dbName);
	}

	@Override
	public boolean connectToDatabase(String user, String password, String dbName, boolean considerSysdbaRole) throws ServerArchipelException {
		try {
			Properties p = new Properties();
			p.put("user", user);
			p.put("password", password);
			if (considerSysdbaRole) {
				p.put("internal_logon", "sysdba");
			}
			connection = DriverManager.getConnection(url(dbName), p);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Connect to " + url(dbName));
			return false;
		}
	}

	private List<String> strings(String sql, Object... params) throws ServerArchipelException {
		List<String> result = new ArrayList<>();
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getString(1));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	private ArrayList<String> run(String... statements) throws ServerArchipelException {
		ArrayList<String> done = new ArrayList<>();
		try (Statement stmt = connection.createStatement()) {
			for (String sql : statements) {
				stmt.execute(sql);
				done.add(sql);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return done;
	}

	private static String name(String identifier) throws ServerArchipelException {
		if (identifier == null || !identifier.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
			throw new ServerArchipelException("Invalid name " + identifier, "");
		}
		return identifier.toUpperCase();
	}

	@Override
	public int compileInvalidObjectsWrapper() throws ServerArchipelException {
		List<String> invalid = strings("select object_type || ' ' || object_name from user_objects where status = 'INVALID'");
		for (String o : invalid) {
			String[] p = o.split(" ", 2);
			run("alter " + p[0].replace(" BODY", "") + " " + name(p[1]) + " compile" + (p[0].endsWith("BODY") ? " body" : ""));
		}
		return strings("select object_name from user_objects where status = 'INVALID'").size();
	}

	@Override
	public ArrayList<String> initDatabases() throws ServerArchipelException {
		return new ArrayList<>(strings("select name from v$database"));
	}

	@Override
	public String getHostName() {
		return dbHost;
	}

	@Override
	public ArrayList<String> getDatabaseUsers(String user, boolean includeSystem, String dbName) throws ServerArchipelException {
		return new ArrayList<>(strings("select username from all_users where (? = 1 or oracle_maintained = 'N') and username like ? order by username",
				includeSystem ? 1 : 0, user == null ? "%" : user.toUpperCase() + "%"));
	}

	@Override
	public ArrayList<String> createUserInDatabase(String user, String password, String dbName, boolean isAdmin) throws Exception {
		String u = name(user);
		return run("create user " + u + " identified by \"" + password.replace("\"", "") + "\"", "grant connect, resource to " + u,
				isAdmin ? "grant dba to " + u : "grant create view, create synonym to " + u);
	}

	@Override
	public String getDataTS(String dbName, String user) throws ServerArchipelException {
		List<String> l = strings("select default_tablespace from dba_users where username = ?", user.toUpperCase());
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public ArrayList<String> createSortingUserInDatabase(String user, String password, String sortingTS, String dataTS) throws Exception {
		String u = name(user);
		return run("create user " + u + " identified by \"" + password.replace("\"", "") + "\" default tablespace " + name(dataTS)
				+ " temporary tablespace " + name(sortingTS), "grant connect, resource to " + u);
	}

	@Override
	public ArrayList<String> dropUserFromDatabase(String user, String dbName, boolean isComplete, boolean forceDestroy) throws Exception {
		return run("drop user " + name(user) + (isComplete || forceDestroy ? " cascade" : ""));
	}

	@Override
	public void rebuildIndexes(String user, String dbName) throws ServerArchipelException {
		for (String index : strings("select index_name from all_indexes where owner = ? and index_type = 'NORMAL'", user.toUpperCase())) {
			run("alter index " + name(user) + "." + name(index) + " rebuild");
		}
	}

	@Override
	public void analyseSchema(String user, String dbName) throws ServerArchipelException {
		try (java.sql.CallableStatement stmt = connection.prepareCall("{call dbms_stats.gather_schema_stats(?)}")) {
			stmt.setString(1, user.toUpperCase());
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public String getUserDatabaseVersion(String userName, String dbName) throws Exception {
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
	public String getSqlPlusPath() {
		return (databaseHomeDir == null ? "" : databaseHomeDir + File.separator + "bin" + File.separator) + "sqlplus ";
	}

	/**
	 * Runs an operating system command (SQL*Plus with a command file); a non-zero exit fails.
	 */
	public void executeCommand(String command, boolean inheritOutput) throws DBToolException {
		try {
			ProcessBuilder pb = new ProcessBuilder(command.trim().split("\\s+"));
			pb.redirectErrorStream(true);
			if (inheritOutput) {
				pb.inheritIO();
			} else {
				pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			}
			int exit = pb.start().waitFor();
			if (exit != 0) {
				throw new DBToolException("Command failed with exit code " + exit, command.replaceAll("/\\S*@", "/***@"), exit);
			}
		} catch (IOException e) {
			throw new DBToolException("Command cannot be run: " + e.getMessage(), e.getMessage(), 1);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new DBToolException("Command interrupted", e.getMessage(), 1);
		}
	}

	/** Writes the lines to the file, replacing what it held. */
	public void createFreshAndWriteInFile(File file, ArrayList<String> lines) {
		try {
			Files.write(file.toPath(), String.join("", lines).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Writing " + file);
		}
	}
}
