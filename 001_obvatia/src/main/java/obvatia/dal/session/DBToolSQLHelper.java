/*
 * Runs the SQL side of a database update tool on the connection returned by
 * Transaction.getConnection(), closing its own statements in every method. It records update
 * scripts in SQLSCRIPT (status and text), reads and writes DATABASESETTINGS, and calls startup,
 * audit, compile and grant procedures. Gaps in the numbered scripts are found by
 * getLastSuccessfullScriptsRunIntoDB, hasMissingScripts and areMissingScriptsForVersion.
 * afterScriptExecutionAction treats any row in MY_SPERRORLOG as a failure, so
 * checkSperrorlogTable, which empties that table, has to run before each script. The consistency
 * check goes from doCheck to doCheckInternal, getCountChecks for the progress total, executeCheck
 * for each check row and writeMessage for each output line.
 */
package obvatia.dal.session;

import obvatia.bl.MethodObject;
import obvatia.bl.VersionDto;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helper with SQL operations used by the DBTool application.
 */
@Service
@Scope("prototype")
@AbsServerTransactional
public class DBToolSQLHelper implements MethodObject {

	/** The Constant MAX_LOOPS_COMPILE_OBJECTS, for do/while cycle. */
	private static final int MAX_LOOPS_COMPILE_OBJECTS = 5;

	/**
	 * Database user names of the sorting systems; grantToSortingUsers looks them up in ALL_USERS,
	 * and grantToSortingUser picks each user's object list by these exact values.
	 */
	private static final String USER_SORTINGSYSTEM = "SORTINGSYSTEM";
	private static final String USER_KANNEGIESSER	= "KANNEGIESSER";
	private static final String USER_DVT    = "DVT";
	private static final String USER_AMT    = "AMT";

	/**
	 * Name prefixes of regular and special update scripts; getLastSuccessfullScriptsRunIntoDB
	 * joins them with a version and ".01.sql" to build the name of a version's first script.
	 */
	public static final String SCRIPT_NAME_PREFIX = "Script_";
	public static final String SPECIALSCRIPT_NAME_PREFIX = "SpecialScript_";

	/**
	 * Runs every active check when id is not positive, or only check id otherwise, and turns any
	 * exception into false after passing it to DBToolUtils.handle, so callers only get a boolean.
	 */
	public boolean doCheck(CallbackObject progress, long id) {
		boolean overallCheckOk = true;

		try {
			overallCheckOk = doCheckInternal(progress, id);
		}
		catch (Exception ex) {
			overallCheckOk = false;
			DBToolUtils.handle(ex);
		}

		return overallCheckOk;
	}
	
	@AbsServerTransactional(doCommit = true)
	public void saveScriptContent(File script) throws ServerArchipelException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		// The bare file name, without its folder, is the key matched against SQLSCRIPT.SCRIPTNAME;
		// when no row has that name the update changes nothing and raises no error.
		String scriptName = script.getName();
		
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement("update sqlscript ss set ss.scriptcontent = ? where ss.scriptname = ?");

		//set clob
			String str = new String(Files.readAllBytes(Paths.get(script.getAbsolutePath())), Charset.defaultCharset());
			// The whole file is read into memory with the platform default charset and bound as a
			// character stream whose length is the string's char count.
			StringReader stringReader = new StringReader(str);
			int length = str.length();
			stmt.setCharacterStream(1, stringReader, length);
			stmt.setString(2, scriptName);
			stmt.executeUpdate();

		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				if (((SQLException) ex).getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
					ExceptionHandlerServer.handle(ex, " ", null, true, false);
					return;
				}
				else if (((SQLException) ex).getErrorCode() == 904) { //ORA-00904: column not found
					
					PreparedStatement alterStmt = null;
					
					try {
						// Error 904 here means SCRIPTCONTENT is missing: the column is added as a
						// nullable CLOB and the same prepared update, whose parameters are still
						// bound, is run again; a failure in this repair is only logged.
						alterStmt = conn.prepareStatement("ALTER TABLE SQLSCRIPT ADD (SCRIPTCONTENT CLOB NULL)");
						alterStmt.execute();
						stmt.executeUpdate();
					} catch (Exception ex1) {
						ExceptionHandlerServer.handleWithLogOnly(ex1, "Error adding SCRIPTCONTENT column!");
						return;
					}
					finally {
						DbUtils.close(alterStmt);
					}

					return;				
				}
				else {
					ExceptionHandlerServer.handle(ex, " ");
					return;
				}
			}
			else {
				ExceptionHandlerServer.handle(ex, " ");
				return;
			}
		}
		finally {
			DbUtils.close(stmt);
		}
		
		
	}

	/**
	 * Returns the locale and timezone of the first DATABASESETTINGS row, in that order. With no
	 * row, an ExhaustedResultSetException is raised inside the try and goes to the handler like
	 * any other error; if the handler returns, the list comes back empty.
	 */
	public ArrayList<String> getDatabaseSettingsLocaleAndTimezone() throws ServerArchipelException {
		ArrayList<String> result = new ArrayList<String>(2);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();

			stmt = conn.prepareStatement("select locale, timezone from databasesettings");

			rs = stmt.executeQuery();

			if (rs.next()) {
				result.add(rs.getString(1));
				result.add(rs.getString(2));
			} else
				throw new ExhaustedResultSetException("No databasesettings found!");

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ");
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@AbsServerTransactional(doCommit = true)
	public void storeDatabaseSettingsLocaleAndTimezone(String locale, String timezone) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = Transaction.getConnection();

			// There is no WHERE clause, so every DATABASESETTINGS row gets the new locale and
			// timezone; the read side uses only the first row.
			stmt = conn.prepareStatement("update databasesettings set locale = ?, timezone = ?");
			stmt.setString(1, locale);
			stmt.setString(2, timezone);
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ");
			return;
		} finally {
			DbUtils.close(stmt);
		}
		
		return;
	}

	public boolean isScriptRunIntoDatabase(String scriptName) throws ServerArchipelException {
		boolean result = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// True only when a row has exactly this name and ISSUCCESSFUL = 'Y'; SELECT 1 makes
		// getLong(1) return 1, so any matching row gives true, and a failed or absent run gives
		// false.
		String sqlStatement = " SELECT 1 FROM SQLSCRIPT " + " WHERE SCRIPTNAME = ? " + " AND ISSUCCESSFUL = 'Y' ";

		try {

			conn = Transaction.getConnection();

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setString(1, scriptName);

			rs = stmt.executeQuery();

			if (rs.next())
				result = rs.getLong(1) > 0;

		} catch (Exception ex) {

			ExceptionHandlerServer.handle(ex, " ");

		} finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}
		}

		return result;
	}

	/**
	 * Calls PACK_STARTUP.STARTUP and returns its VARCHAR out parameter; SQL errors reach the
	 * caller, and only an error while closing the statement is logged.
	 */
	public String callPackStartUp() throws SQLException {

		Connection conn;
		CallableStatement stmt = null;

		conn = Transaction.getConnection();

		try {
			stmt = conn.prepareCall("{call PACK_STARTUP.STARTUP(?)}");

			stmt.registerOutParameter(1, Types.VARCHAR);

			stmt.execute();

			return stmt.getString(1);
		} finally {
			try {
				DbUtils.close(stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	@AbsServerTransactional(doCommit = true, throwToCaller = SQLException.class)
	public void callFillDateYearWeek(String dbUser) throws SQLException {
		Connection conn;
		CallableStatement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// dbUser is put in as the schema prefix, so both the count and the fill check concern that
		// user's DATE_YEARWEEKDAY.
		String sqlStatement = "SELECT COUNT(*) FROM " + dbUser + ".DATE_YEARWEEKDAY";

		conn = Transaction.getConnection();

		try {
			pstmt = conn.prepareStatement(sqlStatement);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// The fill procedure runs only when the table is empty, so a table that already
				// holds rows is left alone.
				if (rs.getInt(1) == 0) {					
					stmt = conn.prepareCall("{call fill_date_yearweek}");
					stmt.execute();
				}
			}

			DbUtils.close(rs);

			// The same count query runs again after the fill; zero rows still means nothing was
			// inserted, and a SQLException carrying the NO_DATA_FOUND vendor code is raised to the
			// caller.
			rs = pstmt.executeQuery();

			if (rs.next()) {
				if (rs.getInt(1) == 0) {		
					throw new SQLException("No data inserted in DATE_YEARWEEKDAY. Check ABSLOG table for info.", "",
							ExceptionHandlerServer.NO_DATA_FOUND);
				}
			}
		} finally {
			DbUtils.close(rs, pstmt);
			DbUtils.close(stmt);
		}
	}
	
	@AbsServerTransactional(doCommit = true, throwToCaller = SQLException.class)
	public void callCheckAuditFunctionality() throws SQLException {

		Connection conn;
		CallableStatement stmt = null;

		conn = Transaction.getConnection();

		try {
			stmt = conn.prepareCall("{call PACK_AUDITFUNCTIONALITY.CHECK_AUDIT_FUNCTIONALITY(?)}");

			stmt.registerOutParameter(1, Types.INTEGER);

			stmt.execute();

			// A nonzero code from the procedure is only logged; the method still returns normally
			// and nothing is rolled back here.
			int errorCode = stmt.getInt(1);
			
			if (errorCode != 0) {
				String msg = "Audit check functionality executed with errors. Please check abslog table for details.";
				ExceptionHandlerServer.addToLog(msg);				
			}
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		
	}

	@AbsServerTransactional(doCommit = true, throwToCaller = SQLException.class)
	public void toggleAuditTriggers(boolean forEnable) throws SQLException {

		Connection conn;
		CallableStatement stmt = null;

		conn = Transaction.getConnection();
		
		try {
			// Parameter 1 is 1 to enable and 0 to disable the triggers; parameter 2 is the out
			// error code, and a nonzero value is only logged.
			stmt = conn.prepareCall("{call PACK_STARTUP.TOGGLE_AUDIT_TRIGGERS(?, ?)}");

			stmt.registerOutParameter(2, Types.INTEGER);
			stmt.setInt(1, forEnable ? 1 : 0);
			
			stmt.execute();

			int errorCode = stmt.getInt(2);
			
			if (errorCode != 0) {
				
				String msg = "Audit triggers " + (forEnable ? "enabled " : "disabled ") + "with errors. Please check abslog table for details.";
				ExceptionHandlerServer.addToLog(msg);				
			}
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	@AbsServerTransactional(doCommit = true)
	public boolean isPackageRunIntoDB(String scriptName, boolean isMandatory, String dbUser)
			throws ServerArchipelException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = Transaction.getConnection();
			DbUtils.close(rs, stmt);
			// Looks for a valid package body with this name, newest first. upper(object_name) is
			// compared with the name as passed, so only an upper-case scriptName can match; no
			// such package returns false.
			stmt = conn.prepareStatement("select created from user_objects where upper(object_name) = ?"
					+ " and " + "upper(object_type) = 'PACKAGE BODY'  and upper(status) = 'VALID'  "
					+ "order by created desc ");
			stmt.setString(1, scriptName);

			rs = stmt.executeQuery();

			if (rs.next()) {
				Timestamp lastCreatedPS = rs.getTimestamp(1);

				DbUtils.close(rs, stmt);

				// A package that exists but has no successful SQLSCRIPT row named like <name>%.sql
				// gets such a row recorded, so later checks see it as run.
				stmt = conn.prepareStatement("select 1 from sqlscript s where s.scriptname like ? and s.issuccessful = 'Y' ");
				stmt.setString(1, scriptName + "%.sql");

				rs = stmt.executeQuery();

				if (!rs.next()) {
					DbUtils.close(rs, stmt);

					Timestamp currentTime = new Timestamp(System.currentTimeMillis());

					try {
						String str = "Package " + scriptName + " not run on"
								+ ABSStringUtils.getTimestampToString(currentTime) + ", but found in user's objects!";
						
						// The new row is named <name>.sql, marked 'Y', dated with the package's
						// creation time and holds a note as content. If the insert raises a
						// SQLException, the row of that name is updated to 'Y' instead, with the
						// current time as modified date.
						stmt = conn.prepareStatement(
								"insert into sqlscript (scriptname, issuccessful, createddate, scriptcontent) values (?, ?, ?, ?)");

						stmt.setString(1, scriptName + ".sql");
						stmt.setString(2, "Y");
						stmt.setTimestamp(3, lastCreatedPS);

						StringReader stringReader = new StringReader(str);
						stmt.setCharacterStream(4, stringReader, str.length());
						
						stmt.execute();

					} catch (SQLException ex) {
						DbUtils.close(rs, stmt);

						stmt = conn.prepareStatement(
								"update sqlscript set issuccessful = 'Y', modifieddate = ? where scriptname = ?");
						stmt.setTimestamp(1, currentTime);
						stmt.setString(2, scriptName + ".sql");
						stmt.execute();
					}
				}

				// check for PACK_SCRIPT
				if (isMandatory && "PACK_SCRIPT".equals(scriptName)) {
					// For a mandatory PACK_SCRIPT, calling convertScriptNameToNumber on a sample
					// name shows whether the function can run: success returns true and any
					// SQLException returns false.
					DbUtils.close(rs, stmt);
					stmt = conn.prepareStatement("select PACK_SCRIPT.convertScriptNameToNumber('Script_08.03.12.100.sql')"
							+ " from dual");

					try {
						rs = stmt.executeQuery();

						return true;
					} catch (SQLException ex) {
						return false;
					}
				}

				return true;
			}

			return false;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			DbUtils.close(rs, stmt);
		}

		return true;
	}

	@AbsServerTransactional(doCommit = true)
	public void tablespaceCheck(ABSResourceBundle res, JFrame parentFrame) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		String tsName = null;
		String tsDataName = null;

		try {
			conn = Transaction.getConnection();

			// tablespace
			String dbSettingsTS = AppServer.getInstance().getTablespaceName();
			String dbSettingsDataTS = AppServer.getInstance().getDataTblspaceName();

			// The tablespace name and the data tablespace name are both checked against this one
			// list of candidate tablespaces.
			ArrayList<String> tsList = getDBTablespaces(null);

			// A name needs choosing when none is configured or it is not in the list. With no
			// configured name and INDX listed, INDX is taken without asking; otherwise the user
			// picks in a modal chooser whose message says whether the name was undefined or not
			// found. A configured, listed name leaves tsName null, and nothing is written for it.
			if (dbSettingsTS == null || tsList.isEmpty() || !tsList.contains(dbSettingsTS)) {

				if (dbSettingsTS == null && !tsList.isEmpty() && tsList.contains("INDX")) {
					tsName = "INDX";
				} else if (dbSettingsTS == null) {
					tsName = openChooser(tsList, res.getString("msgTSNotDefined"), res.getString("msgTSChooser"),
							parentFrame);
				} else {
					tsName = openChooser(tsList, res.getString("msgTSDefinedNotFound1") + dbSettingsTS
							+ res.getString("msgTSDefinedNotFound2"), res.getString("msgTSChooser"), parentFrame);
				}
			}

			// The data tablespace follows the same rules, with ABS_DATA as the automatic default.
			if (dbSettingsDataTS == null || tsList.isEmpty() || !tsList.contains(dbSettingsDataTS)) {

				if (dbSettingsDataTS == null && !tsList.isEmpty() && tsList.contains("ABS_DATA")) {
					tsDataName = "ABS_DATA";
				} else if (dbSettingsDataTS == null) {
					tsDataName = openChooser(tsList, res.getString("msgTSDataNotDefined"),
							res.getString("msgTSDataChooser"), parentFrame);
				} else {
					tsDataName = openChooser(tsList,
							res.getString("msgTSDataDefinedNotFound1") + dbSettingsDataTS
									+ res.getString("msgTSDataDefinedNotFound2"),
							res.getString("msgTSDataChooser"), parentFrame);
				}
			}

			// Only a chosen name is stored, upper-cased; if openChooser returned null no update
			// runs. Error 904 on the update means the column is missing: it is added as
			// VARCHAR2(40) and the update is repeated, while other errors go to the handler.
			if (tsName != null) {
				try {
					sqlStatement = "update databasesettings ds set ds.tablespacename = ?";
					stmt = conn.prepareStatement(sqlStatement);
					stmt.setString(1, tsName.toUpperCase());
					stmt.executeUpdate();
				} catch (Exception ex) {
					if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() == 904 && stmt != null) {
						stmt.close();
						sqlStatement = "alter table DATABASESETTINGS add TABLESPACENAME VARCHAR2(40)";
						stmt = conn.prepareStatement(sqlStatement);
						stmt.execute();
						stmt.close();
						sqlStatement = "update databasesettings ds set ds.tablespacename = ?";
						stmt = conn.prepareStatement(sqlStatement);
						stmt.setString(1, tsName.toUpperCase());
						stmt.executeUpdate();
					} else {
						ExceptionHandlerServer.handle(ex, " ");
					}
				}
			}

			DbUtils.close(stmt);

			// The data tablespace goes through the same store, or add column and store again,
			// sequence on DATATBLSPACENAME.
			if (tsDataName != null) {
				try {
					sqlStatement = "update databasesettings ds set ds.datatblspacename = ?";
					stmt = conn.prepareStatement(sqlStatement);
					stmt.setString(1, tsDataName.toUpperCase());
					stmt.executeUpdate();
				} catch (Exception ex) {
					if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() == 904) {
						stmt.close();
						sqlStatement = "alter table DATABASESETTINGS add DATATBLSPACENAME VARCHAR2(40)";
						stmt = conn.prepareStatement(sqlStatement);
						stmt.execute();
						stmt.close();
						sqlStatement = "update databasesettings ds set ds.datatblspacename = ?";
						stmt = conn.prepareStatement(sqlStatement);
						stmt.setString(1, tsDataName.toUpperCase());
						stmt.executeUpdate();
					} else {
						ExceptionHandlerServer.handle(ex, " ");
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Lists the user's online, permanent tablespaces minus five fixed system names. A non-null
	 * specifiedTS adds a LIKE filter, so wildcards such as % in it are honoured. Errors go to the
	 * handler, and if it returns, the rows read so far come back.
	 */
	public ArrayList<String> getDBTablespaces(String specifiedTS) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList<String> res = new ArrayList<String>();
		try {
			sqlStatement = "select tablespace_name from user_tablespaces\n" + "     where status = 'ONLINE'\n"
					+ "       and contents = 'PERMANENT'\n"
					+ "       and tablespace_name not in ('SYSTEM', 'SYSAUX', 'TEMP', 'UNDOTBS1', 'USERS')";

			if (specifiedTS != null) {
				sqlStatement = sqlStatement + "and tablespace_name like ?";
			}

			stmt = conn.prepareStatement(sqlStatement);

			if (specifiedTS != null) {
				stmt.setString(1, specifiedTS);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				res.add(rs.getString(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			DbUtils.close(rs, stmt);
		}
		return res;
	}

	/**
	 * Turns the files to run into bare file names, then, for each recorded version up to
	 * stringServerVersion, checks the numbers between that version's first and last script. Any
	 * gap ends in a DBToolException, so the method returns only true or throws.
	 */
	public boolean hasMissingScripts(SortedMap<String, String[]> firstScriptList,
			SortedMap<String, String[]> lastScriptList, List<File> scriptsToRun, String stringServerVersion,
			int scriptType) throws ServerArchipelException {

		boolean ok = true;

		List<String> scriptsToBeRun = scriptsToRun.stream().map(File::getName).collect(Collectors.toList());

		// parse each version
		Iterator<String> it = lastScriptList.keySet().iterator();
		DTOSqlScript lastScriptForVersion;
		DTOSqlScript firstScriptForVersion;

		while (it.hasNext()) {
			String key = it.next();

			// server's script version is less than current one
			if (key.compareTo(stringServerVersion) > 0) {
				// Versions are compared as strings, so keys that sort after the server's version
				// are skipped.
				continue;
			}

			// scriptType 5 reads the second entry of each String[] value and any other type reads
			// the first; firstScriptList must hold every key that lastScriptList has.
			if (scriptType == 5) {
				lastScriptForVersion = new DTOSqlScript(lastScriptList.get(key)[1]);
				firstScriptForVersion = new DTOSqlScript(firstScriptList.get(key)[1]);
			} else {
				lastScriptForVersion = new DTOSqlScript(lastScriptList.get(key)[0]);
				firstScriptForVersion = new DTOSqlScript(firstScriptList.get(key)[0]);
			}

			// The call is placed before && ok so it is not short-circuited once ok is false, and
			// every missing script of every version gets logged.
			ok = areMissingScriptsForVersion(firstScriptForVersion, lastScriptForVersion, scriptsToBeRun) && ok;
		}

		if (!ok)
			throw new DBToolException("", "");

		return ok;
	}

	/**
	 * Returns, for each script version, the name of the last script in the unbroken run that
	 * starts the version, either for regular scripts or for one customer's special scripts.
	 */
	public TreeMap<String, String> getLastSuccessfullScriptsRunIntoDB(boolean isSpecialScript, VersionDto dbVersion,
			String specialScriptCustomerCode) {
		TreeMap<String, String> scriptsList = new TreeMap<String, String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String dbVersionStr = dbVersion.getVersionForDBScripts();

		try {
			conn = Transaction.getConnection();

			// allScripts keeps the successful scripts of the chosen kind. scriptVers is cut from
			// the name by the regex (Script_08.03.12.05.sql gives 08.03.12), and scriptNo comes
			// from PACK_SCRIPT.convertScriptNameToNumber; regular names ending .99.sql are left
			// out. firstScript is a script with no lower scriptNo in its version, and lastScript
			// is any script whose scriptNo + 1 is absent. With scriptNo values 1, 2, 3 and 5, both
			// 3 and 5 qualify, and MIN keeps the alphabetically lowest of their names.
			String stmtStr = "SELECT t.scriptVers, MIN(t.firstScript), MIN(lastScript) FROM\r\n" + 
			"(WITH allScripts AS \r\n" + 
			"(SELECT s.scriptname,\r\n" + 
			"       RTRIM(REGEXP_SUBSTR(s.scriptname, '[[:digit:]]+\\.+[[:digit:]]+\\.+[[:digit:]]+\\.'), '.') scriptVers, \r\n" + 
			"       pack_script.convertScriptNameToNumber(RTRIM(SUBSTR(s.scriptname, INSTR(s.scriptname, '_') + 1), '.sql')) scriptNo \r\n" + 
			"  FROM sqlscript s \r\n" + 
			" WHERE  "+
			(isSpecialScript ? 
			 " s.scriptname LIKE ? escape '\\' \n" : 
			 " s.scriptname LIKE 'Script%' AND s.scriptname NOT LIKE '%.99.sql' \n") +
			" AND s.issuccessful = 'Y') \r\n" + 
			"SELECT a.scriptVers, \r\n" + 
			"CASE \r\n" + 
			"  WHEN NOT EXISTS (SELECT 1 FROM allScripts b WHERE b.scriptVers = a.scriptVers AND b.scriptNo < a.scriptNo)\r\n" +
			"    THEN a.scriptname\r\n" + 
			"  ELSE NULL\r\n" + 
			"  END firstScript,\r\n" + 
			"CASE \r\n" + 
			"  WHEN NOT EXISTS (SELECT 1 FROM allScripts b WHERE b.scriptVers = a.scriptVers AND b.scriptNo = a.scriptNo + 1)\r\n" + 
			"    THEN a.scriptname\r\n" + 
			"  ELSE NULL\r\n" + 
			"  END lastScript\r\n" + 
			"FROM allScripts a \r\n" + 
			"WHERE a.scriptNo > 0) t\r\n" + 
			"GROUP BY t.scriptVers\r\n" + 
			"ORDER BY t.scriptVers"; 

			stmt = conn.prepareStatement(stmtStr);

			if (isSpecialScript) {
				// The underscores are escaped with the ESCAPE character \ so they match literally;
				// customer code AB gives the pattern SpecialScript\_AB\_%.
				stmt.setString(1, "SpecialScript\\_" + specialScriptCustomerCode + "\\_%");
			}
			
			rs = stmt.executeQuery();
			
			String scriptVersion, lastSuccessfullScriptName;
			
			while (rs.next()) {
				
				scriptVersion = rs.getString(1);
				
				// Versions below the database's version use the last script of their first run as
				// it is.
				if (scriptVersion.compareTo(dbVersionStr) < 0) {
					
					lastSuccessfullScriptName = rs.getString(3);
				}
				else {
					
					// For the database's version and later ones, the run counts only if it starts
					// with the .01.sql script; otherwise the entry becomes the .00.sql name, which
					// lies before .01. For example, without Script_08.03.12.01.sql the entry is
					// Script_08.03.12.00.sql.
					String scriptOneForVersion = (isSpecialScript ? SPECIALSCRIPT_NAME_PREFIX + specialScriptCustomerCode + "_" : SCRIPT_NAME_PREFIX) + scriptVersion + ".01.sql";
					
					if (scriptOneForVersion.equals(rs.getString(2))) {
						lastSuccessfullScriptName = rs.getString(3);						
					}
					else {
						lastSuccessfullScriptName = scriptOneForVersion.replace(".01.sql", ".00.sql");
					}
					
				}
								
				scriptsList.put(scriptVersion, lastSuccessfullScriptName);
				
			}

		} catch (SQLException ex) {

			ExceptionHandlerServer.handleWithLogOnly(ex, " ");

		} finally {

			DbUtils.close(rs, stmt);
		}

		return scriptsList;
	}

	@AbsServerTransactional(doCommit = true)
	public void correctUpdateScriptsName() {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = Transaction.getConnection();

			// Renames every SQLSCRIPT row whose name matches 'script%' by swapping the first
			// character for 'S', so script_01.sql becomes Script_01.sql. Each rename uses its own
			// statement, and a failing one is logged while the loop moves on to the next row.
			stmt = conn.prepareStatement(
					"select 'S' || substr(s.scriptname, 2), s.scriptname from sqlscript s where s.scriptname like 'script%'");

			rs = stmt.executeQuery();

			while (rs.next()) {
				PreparedStatement stmtUpd = null;

				try {
					stmtUpd = conn.prepareStatement("update sqlscript s set s.scriptname = ? where s.scriptname = ?");

					stmtUpd.setString(1, rs.getString(1));
					stmtUpd.setString(2, rs.getString(2));
					stmtUpd.executeUpdate();
				} catch (SQLException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, " ");
				} finally {
					DbUtils.close(stmtUpd);
				}
			}

		} catch (SQLException ex) {

			ExceptionHandlerServer.handleWithLogOnly(ex, " ");

		} finally {

			DbUtils.close(rs, stmt);
		}
	}

	public boolean hasUserRightsForPackScript(JFrame parentFrame) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = Transaction.getConnection();

			// Collects the user's CREATE system privileges; table, type, procedure and trigger
			// creation each counts as present in either its plain or its ANY form.
			stmt = conn.prepareStatement("select s.privilege from USER_SYS_PRIVS s where s.privilege like 'CREATE%' ");

			rs = stmt.executeQuery();

			ArrayList<String> userRights = new ArrayList<String>();

			while (rs.next()) {
				userRights.add(rs.getString(1));
			}

			String msg = "User don't have privileges for: \n";

			if (!userRights.contains("CREATE TABLE") && !userRights.contains("CREATE ANY TABLE"))
				msg += "- CREATE TABLE \n";

			if (!userRights.contains("CREATE TYPE") && !userRights.contains("CREATE ANY TYPE"))
				msg += "- CREATE TYPE \n";

			if (!userRights.contains("CREATE PROCEDURE") && !userRights.contains("CREATE ANY PROCEDURE"))
				msg += "- CREATE PROCEDURE \n";

			if (!userRights.contains("CREATE TRIGGER") && !userRights.contains("CREATE ANY TRIGGER"))
				msg += "- CREATE TRIGGER \n";

			msg += "Continue update?";

			// Neither the base text nor "Continue update?" contains CREATE, so indexOf finds it
			// only when at least one missing privilege was added. The user must then confirm, and
			// any answer but Yes returns false; when all privileges are present, or the handler
			// returns after an error, the result is true.
			if (msg.indexOf("CREATE") > 0) {
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(parentFrame, msg, "Privileges warning",
						JOptionPane.YES_NO_OPTION))
					return false;
			}

		} catch (Exception ex) {

			ExceptionHandlerServer.handle(ex, " ");

		} finally {

			DbUtils.close(rs, stmt);
		}

		return true;
	}

	public boolean areMissingScriptsForVersion(DTOSqlScript firstScript, DTOSqlScript lastScript,
			List<String> scriptsToBeRun) throws ServerArchipelException {

		boolean ok = true;

		// Names are rebuilt from the last script's prefix and version, so firstScript supplies
		// only its number. Each number from first + 1 to last, except 99, is padded to two digits:
		// if first is 2, last is 5, the prefix is Script_ and getScriptVersion gives 08.03.12, the
		// names checked are Script_08.03.12.03.sql, .04.sql and .05.sql.
		String currentScriptPrefix = lastScript.getScriptPrefix() + lastScript.getScriptVersion() + ".";
		String currentScriptName;
		int currentScriptNumber = firstScript.getScriptNumber() + 1;

		while (currentScriptNumber <= lastScript.getScriptNumber()) {

			if (currentScriptNumber == 99) {
				currentScriptNumber++;
				continue;
			}

			currentScriptName = currentScriptPrefix + ABSStringUtils.LeftPad(String.valueOf(currentScriptNumber), 2, '0')
					+ ".sql";

			// A missing name is logged and makes the result false, but the loop continues so that
			// every gap in the range is reported.
			if (!scriptsToBeRun.contains(currentScriptName)) {
				ExceptionHandlerServer.addToLog(currentScriptName + " is missing.", 2);
				ok = false;
			}

			currentScriptNumber++;
		}
		return ok;
	}

	@AbsServerTransactional(propagation = AbsPropagation.SUPPORTS)
	public String openChooser(ArrayList<String> data, String message, String labelText, JFrame parentFrame) {
		TablespaceChooser tableSpaceChooser = new TablespaceChooser(parentFrame, data);
		tableSpaceChooser.setLabelMessage(labelText);
		tableSpaceChooser.setMessage(message);
		// The dialog is modal, so setVisible blocks until the user closes it; getTablespace then
		// returns the choice.
		tableSpaceChooser.setModal(true);
		tableSpaceChooser.setVisible(true);
		return tableSpaceChooser.getTablespace();
	}

	public int compileInvalidObjects() throws ServerArchipelException {
		Connection conn = null;
		CallableStatement stmt = null;
		PreparedStatement stmtsel = null;
		ResultSet rs = null;
		int status = 0, oldstatus = -1, index = 0;

		try {
			conn = Transaction.getConnection();
			// Out parameter 1 receives the status; input parameter 2 is 0 for the first call and 1
			// for each later one.
			stmt = conn.prepareCall("begin ABS_COMPILE_INVALID_OBJECTS(?, ?); end;");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setInt(2, 0);

			// recompile until the status stays at 0 or the loop limit is reached
			do {
				// The loop stops once two runs in a row return 0, or after five runs. The first
				// run is compared with -1, so at least two runs always happen; statuses 3, 1, 0, 0
				// end the loop after four runs.
				oldstatus = (index == 0 ? -1 : status);
				stmt.execute();
				status = stmt.getInt(1);

				stmt.setInt(2, 1);

				index++;

			} while ((status != oldstatus || status != 0) && index < MAX_LOOPS_COMPILE_OBJECTS);

			DbUtils.close(stmt);

			// A positive final status writes the names and types of the objects that are still
			// invalid to the log; the status is returned either way.
			if (status > 0) {
				String sel = "select o.object_name, o.object_type from user_objects o where o.status = 'INVALID'"
						+ " order by o.object_type";

				stmtsel = conn.prepareStatement(sel);
				rs = stmtsel.executeQuery();

				String objName = null;
				String objType = null;

				ExceptionHandlerServer.addToLogOnly("Invalid PL/SQL objects:");

				while (rs.next()) {
					objName = rs.getString(1);
					objType = rs.getString(2);

					ExceptionHandlerServer.addToLogOnly(" Name: " + objName + " Type: " + objType);
				}
				if (rs != null)
					rs.close();
				if (stmtsel != null)
					stmtsel.close();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, "system", "", true, false);
		} finally {
			DbUtils.close(stmt);
			DbUtils.close(rs);
			DbUtils.close(stmtsel);
		}

		return status;
	}

	/**
	 * Grants execute, select, insert and update rights to the sorting system
	 * users that exist in the database.
	 * 
	 * @param userName owner of the granted objects
	 * @throws Exception
	 */
	public void grantToSortingUsers(String userName) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			conn = Transaction.getConnection();

			// Only users that exist in the database come back, so grants are issued only to
			// existing sorting users.
			stmt = conn.prepareStatement("select username from all_users where username in (?, ?, ?, ?)");

			stmt.setString(1, USER_SORTINGSYSTEM);
			stmt.setString(2, USER_DVT);
			stmt.setString(3, USER_KANNEGIESSER);
			stmt.setString(4, USER_AMT);

			rs = stmt.executeQuery();

			while (rs.next())
				grantToSortingUser(conn, userName, rs.getString(1));

		} catch (Exception ex) {

			throw ex;

		} finally {

			DbUtils.close(rs, stmt);
		}
	}

	public void grantToSortingUser(Connection conn, String ownerUser, String sortingUser) throws Exception {
		String[] procedures = null;

		// Each sorting user has its own list of objects; grantToSortingUsers passes only the four
		// known names, so from there one list is always set.
		if (sortingUser.equals(USER_SORTINGSYSTEM))
			procedures = new String[] { "GETGARMENTDATA", "SENDTRACKINFO" };

		if (sortingUser.equals(USER_DVT))
			procedures = new String[] { "GETNEXTSORTBATCH", "GETSORTBATCHUPDATE", "CONFIRMSORTBATCHIMPORT",
					"GETGARMENTDATASORTBATCH", "SENDTRACKINFOSORTBATCH", "V_SORTBATCHCONTENTS" };

		if (sortingUser.equals(USER_KANNEGIESSER))
			procedures = new String[] { "GETGARMENTDATAKANNEGIESSER", "GETWEARERDATAKANNEGIESSER",
					"SENDTRACKINFOKANNEGIESSER", "V_FLAGSORTINGSYSTEM" };

		if (sortingUser.equals(USER_AMT))
			procedures = new String[] { "GETGARMENTDATAAMT", "SENDTRACKINFO" };

		// For each user the order is: execute grant and public synonym for every object, then
		// select grants on the tables behind each object, then the fixed insert and update grants.
		// Any failure stops the sequence and goes to the caller.
		try {
			for (int i = 0; i < procedures.length; i++)
				grantExecuteToSortingUser(conn, ownerUser, sortingUser, procedures[i]);

			for (int i = 0; i < procedures.length; i++)
				grantSelectToSortingUser(conn, ownerUser, sortingUser, procedures[i]);

			grantInsertToSortingUser(conn, ownerUser, sortingUser);
		} catch (Exception ex) {
			throw ex;
		}
	}

	public void grantSelectToSortingUser(Connection conn, String ownerUser, String sortingUser, String procedureName)
			throws Exception {
		Statement stmt = null;
		PreparedStatement stmtSelect = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();

			// Collects tables owned by ownerUser that the object uses directly, through an object
			// it references, or through a function referenced by such an object; UNION removes
			// duplicates. The nine binds follow their order of appearance: name, owner, name,
			// owner, owner, name, owner, owner, owner.
			String strSelect = "select a.referenced_name \n" 
					+ "  from all_dependencies a \n"
					+ " where a.name = ? \n" + "   and a.referenced_type = 'TABLE' \n"
					+ "   and a.referenced_owner = ? \n" + "union \n" + "select b.referenced_name \n"
					+ "  from all_dependencies a, all_dependencies b \n" + " where a.name = ? \n"
					+ "   and b.referenced_type = 'TABLE' \n" + "   and a.referenced_name = b.name \n"
					+ "   and a.referenced_owner = ? \n" + "   and b.referenced_owner = ? \n" + "union \n"
					+ "select c.referenced_name \n" + "  from all_dependencies a, all_dependencies b, all_dependencies c \n"
					+ " where a.name = ? \n" + "   and b.referenced_type = 'FUNCTION' \n"
					+ "   and c.referenced_type = 'TABLE' \n" + "   and a.referenced_name = b.name \n"
					+ "   and b.referenced_name = c.name \n" + "   and a.referenced_owner =? \n"
					+ "   and b.referenced_owner = ? \n" + "   and c.referenced_owner = ?";

			stmtSelect = conn.prepareStatement(strSelect);

			int index = 1;

			stmtSelect.setString(index++, procedureName);
			stmtSelect.setString(index++, ownerUser);
			stmtSelect.setString(index++, procedureName);
			stmtSelect.setString(index++, ownerUser);
			stmtSelect.setString(index++, ownerUser);
			stmtSelect.setString(index++, procedureName);
			stmtSelect.setString(index++, ownerUser);
			stmtSelect.setString(index++, ownerUser);
			stmtSelect.setString(index++, ownerUser);

			rs = stmtSelect.executeQuery();

			while (rs.next()) {
				String refName = rs.getString(1);
				// Each table found gets a select grant for the sorting user, built as text because
				// object and user names in a GRANT cannot be bind parameters.
				stmt.executeUpdate("grant select on " + ownerUser + "." + refName + " to " + sortingUser);
			}

			// The two views in the object lists also get select on themselves, in addition to the
			// tables behind them.
			if (procedureName.endsWith("V_FLAGSORTINGSYSTEM"))
				stmt.executeUpdate("grant select on " + ownerUser + ".V_FLAGSORTINGSYSTEM to " + sortingUser);
			if (procedureName.endsWith("V_SORTBATCHCONTENTS"))
				stmt.executeUpdate("grant select on " + ownerUser + ".V_SORTBATCHCONTENTS to " + sortingUser);

		} catch (Exception ex) {
			throw ex;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
			DbUtils.close(stmtSelect);
		}
	}

	/**
	 * The insert and update grants are fixed and the same for every sorting user; the first grant
	 * that fails ends the method and is passed to the caller.
	 */
	public void grantInsertToSortingUser(Connection conn, String ownerUser, String sortingUser) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();

			stmt.executeUpdate("grant insert on " + ownerUser + ".DELIVERYSCAN to " + sortingUser);
			stmt.executeUpdate("grant insert on " + ownerUser + ".DELIVERYVARIATIONS to " + sortingUser);
			stmt.executeUpdate("grant insert on " + ownerUser + ".ONSITEINVENTORYADJUSTMENT to " + sortingUser);
			stmt.executeUpdate("grant insert on " + ownerUser + ".ROUTECONTROL to " + sortingUser);
			stmt.executeUpdate("grant insert on " + ownerUser + ".ROUTESTOP to " + sortingUser);

			stmt.executeUpdate("grant insert on " + ownerUser + ".SCAN to " + sortingUser);
			stmt.executeUpdate("grant insert on " + ownerUser + ".SCANFLAG to " + sortingUser);
			stmt.executeUpdate("grant insert on " + ownerUser + ".UNIQUEITEMFLAG to " + sortingUser);
			stmt.executeUpdate("grant insert on " + ownerUser + ".UNIQUEITEMROUTE to " + sortingUser);

			stmt.executeUpdate("grant update on " + ownerUser + ".DELIVERYVARIATIONS to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".EMBLEMHISTORY to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".ISSUEHISTORY to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".ONSITEINVENTORYADJUSTMENT to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEM to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEMFIXEDINFO to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEMNONPOOL to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEMROUTE to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".UNRELATEDLOAN to " + sortingUser);
			stmt.executeUpdate("grant update on " + ownerUser + ".WEARERINVENTORY to " + sortingUser);
		} catch (Exception ex) {

			throw ex;

		} finally {

			DbUtils.close(stmt);
		}
	}

	public void grantExecuteToSortingUser(Connection conn, String ownerUser, String sortingUser, String procedureName)
			throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();

			// A grant failing with error code 2204 is ignored and the method continues; any other
			// error code is rethrown.
			try {
				stmt.executeUpdate("grant execute on " + ownerUser + "." + procedureName + " to " + sortingUser);
			} catch (SQLException sqle) {
				if (sqle.getErrorCode() != 2204)
					throw sqle;
			}

			// The public synonym lets the object be named without the owner prefix; error code 955
			// is ignored and any other is rethrown.
			try {
				stmt.executeUpdate(
						"create public synonym " + procedureName + " for " + ownerUser + "." + procedureName);
			} catch (SQLException sqle) {
				if (sqle.getErrorCode() != 955)
					throw sqle;
			}
		} catch (Exception ex) {

			throw ex;

		} finally {

			DbUtils.close(stmt);
		}
	}

	public void createPublicSynonyms() throws ServerArchipelException {
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			conn = Transaction.getConnection();
			// Runs PACK_ABS_DBM.createPublicSynonyms in an anonymous block; errors go to the
			// handler with the same "system" arguments that compileInvalidObjects uses.
			stmt = conn.prepareCall("begin PACK_ABS_DBM.createPublicSynonyms; end;");
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, "system", "", true, false);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void grantToAbssoluteSelectTables() throws ServerArchipelException {
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			conn = Transaction.getConnection();
			// Same pattern as createPublicSynonyms, calling the PACK_ABS_DBM procedure for table
			// grants; the next method does the same for views.
			stmt = conn.prepareCall("begin PACK_ABS_DBM.grantToAbssoluteSelectTables; end;");
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, "system", "", true, false);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void grantToAbssoluteSelectViews() throws ServerArchipelException {
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareCall("begin PACK_ABS_DBM.grantToAbssoluteSelectViews; end;");
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, "system", "", true, false);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public boolean doCheckInternal(CallbackObject progress, long id) throws Exception {

		BufferedWriter buf = null;

		Connection conn = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean overallCheckOk = true;

		ProxyCallbackProgressListener proxyPl = new ProxyCallbackProgressListener(progress);
		
		// The seventh column counts the system setting conditions attached to each check, and
		// executeCheck compares it with the number that match. A positive id adds a filter on that
		// one check, and its bind value is set only in that case.
		String sqlStatement = "select DB.DBCONSISTENCYCHECK_ID,\n"
				+ "       DB.DESCRIPTION,\n"
				+ "       DB.SQLSTATEMENT,\n"
				+ "       DB.ERRORMESSAGE,\n"
				+ "       DB.EXACTLYONEROW,\n"
				+ "       DB.ADDITIONALERRORMESSAGE,\n"
				+ "       (select count(*)\n"
				+ "          from DBCHECKONSYSTEMSETTING DBSS\n"
				+ "         where DBSS.DBCONSISTENCYCHECK_ID = DB.DBCONSISTENCYCHECK_ID)\n"
				+ "  from DBCONSISTENCYCHECK DB\n"
				+ " where DB.ACTIVE = 'Y'\n"
				+ (id > 0L ? "   and DB.DBCONSISTENCYCHECK_ID = ?\n" : "")
				+ " order by DB.DBCONSISTENCYCHECK_ID";

		try {
			// The log file is named after the current timestamp in the log folder;
			// Files.createFile fails when that file already exists, which ends the run with an
			// exception.
			String s = ABSFolders.getInstance().getLogFolder() +
					String.valueOf(java.io.File.separatorChar) +
					"DBConsistencyCheck_" +
					ABSStringUtils.getTimestampToString(new java.sql.Timestamp(System.currentTimeMillis())) +
					".txt";

			Path path = Paths.get(s);
			Files.createFile(path);

			buf = Files.newBufferedWriter(path, Charset.defaultCharset());

			proxyPl.startProcess();
			// getCountChecks applies the same active and id filters, so the bar total equals the
			// number of rows that executeCheck walks.
			proxyPl.setNoOfUnitsBar(getCountChecks(id));
			
			stmt = conn.prepareStatement(sqlStatement);
            if (id > 0L) {
			    stmt.setLong(1, id);
            }

			rs = stmt.executeQuery();

			overallCheckOk = executeCheck(buf, proxyPl, rs) && overallCheckOk;
			
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
				
				proxyPl.endProcess(null);
				
				// The closing summary line is written only when every check passed; failed checks
				// have already left their details in the file.
				if (overallCheckOk) {
					writeMessage(buf, "");
					writeMessage(buf, "");
					
					if (id == 0L) {
						writeMessage(buf, "ALL CONSISTENCY CHECKS WERE RUN SUCCESSFULLY.");
					}
					else {
						writeMessage(buf, "CONSISTENCY CHECK #" + id + " WAS RUN SUCCESSFULLY.");
					}
				}

				if (buf != null) {
					buf.close();
				}
			}
			catch (Exception ex) {
				DBToolUtils.handle(ex);
			}
		}

		return overallCheckOk;
	}
	
	public int getCountChecks(long id) throws SQLException {
		Connection conn = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
		
			stmt = conn.prepareStatement("select count(db.dbconsistencycheck_id) from dbconsistencycheck db where db.active = 'Y' " +  (id > 0L ? " and db.dbconsistencycheck_id = ? " : ""));
			if (id > 0L) {
				stmt.setLong(1, id);
			}
			rs = stmt.executeQuery();			
			// COUNT always yields exactly one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1);
		}
		finally {			
			DbUtils.close(rs, stmt);
		}
	}
	
	public boolean executeCheck(BufferedWriter buf, ProxyCallbackProgressListener callbackObj, ResultSet rsDB) throws Exception {
		Connection conn = Transaction.getConnection();

		PreparedStatement stmtSS = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ResultSet rsSS = null;
		ResultSetMetaData rsmd;
		String msgHeaderColumns = "";
		String msgData = "";
		boolean checkOk = true;

		try {
			// Some DBconsistencychecks have to be run depending on values in SystemSetting
			// rsSS counts the systemsetting-values which match the ones defined for the dbconsistencycheck
			stmtSS = conn.prepareStatement("select count(*) " + "\tfrom dbcheckonsystemsetting db "
					+ "\twhere db.dbconsistencycheck_id = ? "
					+ " and exists (select s.name from systemsetting s where s.name = db.name and s.value = db.value)");

			// Each row of rsDB holds one check: id, description, SQL, error text, exactly-one-row
			// flag, extra text and condition count. A check with conditions runs only when all of
			// them match, meaning the stmtSS count equals countDefinedSS; with 2 defined and 1
			// matching, the check is skipped and nothing is written for it.
			while (rsDB.next()) {
				msgHeaderColumns = "";
				boolean executeCheck = true;

				long idDB = rsDB.getLong(1);
				String description = rsDB.getString(2);
				String sqlStatement = rsDB.getString(3);
				String errorMessage = rsDB.getString(4);
				boolean exactlyOneRow = "Y".equals(rsDB.getString(5));
				String errorMessageAdditional = rsDB.getString(6);
				int countDefinedSS = rsDB.getInt(7);

				if (countDefinedSS > 0) {
					stmtSS.setLong(1, idDB);

					rsSS = stmtSS.executeQuery();

					rsSS.next();

					if (rsSS.getInt(1) != countDefinedSS) {
						executeCheck = false;
					}
				}
				
				// The bar moves for every row, skipped or not, so it reaches the total set from
				// getCountChecks.
				callbackObj.incrementBar();

				if (executeCheck) {
					writeMessage(buf, "");
					writeMessage(buf, "#" + idDB + " Check: " + description);

					try {
						// The result set is scrollable because it is read with first() and later
						// rewound with beforeFirst() to print every row.
						stmt = conn.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_SENSITIVE,
								ResultSet.CONCUR_UPDATABLE);

						rs = stmt.executeQuery();

						rsmd = rs.getMetaData();
						int numberOfColumns = rsmd.getColumnCount();

						// header columns
						for (int i = 1; i <= numberOfColumns; i++) {
							// A column's width is the larger of its display size and its name
							// length, so a column named COUNT with display size 3 is 5 wide;
							// numbers are padded on the left and other values on the right.
							int size = (rsmd.getColumnDisplaySize(i) < rsmd.getColumnName(i).length()
									? rsmd.getColumnName(i).length()
									: rsmd.getColumnDisplaySize(i));

							StringBuilder builder = new StringBuilder("");

							if (rsmd.getColumnType(i) == Types.NUMERIC) {
								ABSStringUtils.concatenateStringsToStringBuilder(builder,
										new String[] { ABSStringUtils.LeftPad(rsmd.getColumnName(i), size, ' ')
												+ " " });
							} else {
								ABSStringUtils.concatenateStringsToStringBuilder(builder,
										new String[] { ABSStringUtils.rightPad(rsmd.getColumnName(i), size, ' ')
												+ "  " });
							}

							msgHeaderColumns += builder.toString();
						}

						// With the exactly-one-row flag, the first column is read as a count. A
						// count of 0 is an error with errorMessage. Above 1, the extra text is
						// written, and it is an error unless that text is OK. Exactly 1 is OK. No
						// row at all is reported as an unexpected error.
						if (exactlyOneRow) {
							if (rs.first()) {
								int count = rs.getInt(1);

								if (count == 0) {
									writeMessage(buf, "Error: " + errorMessage);
									checkOk = false;
								} else if (count > 1) {
									if ("OK".equals(errorMessageAdditional)) {
										writeMessage(buf, errorMessageAdditional);
									} else {
										writeMessage(buf, "Error: " + errorMessageAdditional);
										checkOk = false;
									}
								} else {
									writeMessage(buf, "OK");
								}

								// continue still runs the finally below, which closes this check's
								// statement before the next row is read.
								continue;
							} else {
								writeMessage(buf, "Unexpected error.");
								checkOk = false;

								continue;
							}
						} else if (!rs.first()) {
							writeMessage(buf, "OK");

							continue;
						}

						writeMessage(buf, "Error: " + errorMessage);
						writeMessage(buf, msgHeaderColumns);

						rs.beforeFirst();

						checkOk = false;

						// data columns
						while (rs.next()) {
							msgData = "";

							for (int i = 1; i <= numberOfColumns; i++) {
								int size = (rsmd.getColumnDisplaySize(i) < rsmd.getColumnName(i).length()
										? rsmd.getColumnName(i).length()
										: rsmd.getColumnDisplaySize(i));

								StringBuilder builder = new StringBuilder("");

								if (rsmd.getColumnType(i) == Types.NUMERIC) {
									ABSStringUtils.concatenateStringsToStringBuilder(builder,
											new String[] { ABSStringUtils.LeftPad(
													String.valueOf(rs.getObject(i) != null ? rs.getObject(i) : ""),
													size, ' ') + "  " });
								} else {
									ABSStringUtils.concatenateStringsToStringBuilder(builder,
											new String[] { ABSStringUtils.rightPad(
													String.valueOf(rs.getObject(i) != null ? rs.getObject(i) : ""),
													size, ' ') + "  " });
								}

								msgData += builder.toString();
							}

							writeMessage(buf, msgData);
						}
					} catch (SQLException sqle) {

						// A SQL error in one check is written together with its statement and
						// marks the run failed, but the loop goes on; other exceptions end the
						// loop in the outer catch.
						writeMessage(buf, "SQLException " + sqle.getMessage() + ": " + sqlStatement);

						checkOk = false;
					} finally {
						DbUtils.close(rs, stmt);
					}
				}
			}
		} catch (Exception ex) {
			checkOk = false;
			DBToolUtils.handle(ex);
		} finally {
			DbUtils.close(rsSS, stmtSS);
			DbUtils.close(rs, stmt);
		}

		return checkOk;
	}

	@AbsServerTransactional(propagation = AbsPropagation.SUPPORTS)
	public void writeMessage(BufferedWriter buf, String msg) throws Exception {

		buf.write(msg);
		// Each message becomes one line ending in the platform line separator.
		buf.newLine();
	}

	@AbsServerTransactional(doCommit = true)
	public int afterScriptExecutionAction(File script, String dbUser)
			throws ServerArchipelException {

		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ServerArchipelException execEx = null;

		try {
			conn = Transaction.getConnection();
			// Any row in the user's MY_SPERRORLOG means the script just run failed; a row left
			// over from an earlier script would count the same way.
			stmt = conn.prepareStatement("select message from "  + dbUser + ".my_sperrorlog");

			rs = stmt.executeQuery();

			if (rs.next()) {
				String errMsg = rs.getString(1);
				
				// On failure the script row is marked 'N', the error is logged and a
				// ServerArchipelException carrying the message is thrown; the catch below rethrows
				// it, so it reaches the caller instead of only being logged.
				updateScriptStatus(script.getName(), false);
				
				ExceptionHandlerServer.addToLog("\nUpdating script " + script.getName() + " failed - error:\n" + errMsg);
				
				execEx = new ServerArchipelException("", errMsg);
				throw execEx;					
			}
			else {
				// On success the script text is stored through saveScriptContent, and the method
				// then returns 0.
				saveScriptContent(script);
			}
		} catch (Exception ex) {
			if (execEx != null) {
				throw execEx;
			}
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		} finally {

			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@AbsServerTransactional(doCommit = true)
	public void updateScriptStatus(String scriptName, boolean successful) {
		PreparedStatement stmt = null;
		Connection conn = null;
		 
		try {
			conn = Transaction.getConnection();
			// Y or N is written into the SQL as a literal; only the script name is bound.
			stmt = conn.prepareStatement("update sqlscript set issuccessful = " + (successful ? "'Y'" : "'N'") + " where scriptname = ?");
			stmt.setString(1, scriptName);
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	@AbsServerTransactional(doCommit = true)
	public void checkSperrorlogTable() throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Transaction.getConnection();
			
			String strStmt = "truncate table my_sperrorlog";
			stmt = conn.prepareStatement(strStmt);
			stmt.execute();

		} catch (SQLException ex) {
			// When the truncate fails because the table does not exist, MY_SPERRORLOG is created
			// with the six listed columns, so it exists and is empty either way.
			if (ex.getErrorCode() == ExceptionHandlerServer.TABLE_DOES_NOT_EXISTS) {
				try {
					DbUtils.close(stmt);
					String strStmt = "CREATE TABLE my_sperrorlog( username VARCHAR(256), timestamp "
							+ "TIMESTAMP(6), script CLOB, identifier VARCHAR(256), message CLOB, statement CLOB )";

					stmt = conn.prepareStatement(strStmt);
					stmt.execute();
				} catch (SQLException e) {
					ExceptionHandlerServer.handle(ex, " ");
				}
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, " ");
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@AbsServerTransactional(doCommit = true)
	public void updateDatabaseVersion(VersionDto newDBVersion) throws SQLException, ServerArchipelException {
		 
		Connection con = Transaction.getConnection(); 
		PreparedStatement stmt = null;
		// The version is held in the column names of ABSSOLUTEDBVERSION, so the table is dropped
		// and created again; a failing drop goes to the handler, and if that returns, the create
		// still runs.
		String sqlStatement = "DROP TABLE ABSSOLUTEDBVERSION";
		
		try {
			stmt = con.prepareStatement(sqlStatement); 
			stmt.execute();
		}
		catch (Exception e) { 
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
		
		// With major 8, minor 3, micro 12 and patch P2, the columns are MAJOR_8, MINOR_3, MICRO_12
		// and PATCH_2, because the patch text is lower-cased and every p is removed.
		sqlStatement = "CREATE TABLE ABSSOLUTEDBVERSION (\r\n" + 
				"       MAJOR_" + newDBVersion.getMajor() + " NUMBER NULL,\r\n" + 
				"       MINOR_" + newDBVersion.getMinor() + " NUMBER NULL,\r\n" + 
				"       MICRO_" + newDBVersion.getMicro() + " NUMBER NULL";
		if (newDBVersion.isPatched()) {
			sqlStatement += ", PATCH_" + newDBVersion.getPatchNo().toLowerCase().replace("p", "") + " NUMBER NULL";
		}
		sqlStatement += ")";
		
		try {
			stmt = con.prepareStatement(sqlStatement); 
			stmt.execute();
			ExceptionHandlerServer.addToLog("ABSSOLUTEDBVERSION changed to " + newDBVersion.toString(false, false), true);

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, "Changing ABSSOLUTEDBVERSION was not possible due to an error!");
		}
		finally {
			DbUtils.close(stmt);			
		}
		
		// A dropped table loses its grants, so the new table needs its select grant to
		// ABSSOLUTE_SELECT_TABLES issued again.
		sqlStatement = "grant select on ABSSOLUTEDBVERSION to ABSSOLUTE_SELECT_TABLES";
		
		try {
			stmt = con.prepareStatement(sqlStatement); 
			stmt.execute();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, "Granting rights to ABSSOLUTEDBVERSION was not possible due to an error!");
		}
		finally {
			DbUtils.close(stmt);
		}		
	}
}
