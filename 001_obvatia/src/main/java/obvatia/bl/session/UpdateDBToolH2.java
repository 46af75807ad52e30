package obvatia.bl.session;

import obvatia.dal.database.SchemaScriptRunner;
import obvatia.dal.session.DBToolH2;
import obvatia.dal.session.DBToolUtils;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.JABSProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.NamingException;

/**
 * The update tool for H2: runs the SQL scripts over JDBC on the connection of the database tool,
 * statement by statement (H2 has no SQL*Plus), and keeps table 'SQLSCRIPT' as the Oracle tool
 * does: a script is 'X' when queued, 'N' while it runs or when it failed, 'Y' once it ran, with its
 * content saved.
 */
public class UpdateDBToolH2 extends UpdateDBTool {

	private final DBToolH2 dbToolH2;

	public UpdateDBToolH2(String userName, String password, File scriptDir, String updateType, DBToolH2 dbTool) throws NamingException {
		super(userName, password, scriptDir, updateType);
		this.dbToolH2 = dbTool;
	}

	/**
	 * Runs the scripts in their order, each in one transaction, and moves each script run to the
	 * 'Completed' folder. The first failing script stops the run: its row stays 'N' and a
	 * DBToolException tells which script failed and why.
	 */
	@Override
	public void executeScripts(List<File> scriptsToRun, JABSProgressBar progressBar, boolean disposeProgressBar) throws ServerArchipelException {
		Connection con = dbToolH2.getConnection();
		// Read in the finally block, which reports the last script reached; stays empty when the
		// list is null or empty.
		String currentScriptName = "";
		int currentErrorCode = 0;
		try {
			// A null list runs nothing but still reports through setValues.
			for (File script : scriptsToRun == null ? new ArrayList<File>() : scriptsToRun) {
				currentScriptName = script.getName();
				if (progressBar != null) {
					progressBar.setTitle("Run script " + currentScriptName);
				}
				ExceptionHandlerServer.addToLog("... running " + script.getPath(), true, 1, true);
				try {
					con.setAutoCommit(false);
					// 'N' is committed before the script runs, so a failing script keeps its row
					// at 'N' after the rollback below.
					setStatus(con, currentScriptName, "N");
					con.commit();
					try (InputStream in = new FileInputStream(script)) {
						SchemaScriptRunner.runScript(con, in, currentScriptName);
					}
					// 'Y' and the saved content go into one commit; if reading the file fails,
					// both are rolled back and the row stays 'N'.
					setStatus(con, currentScriptName, "Y");
					try (PreparedStatement stmt = con.prepareStatement("update SQLSCRIPT set SCRIPTCONTENT = ? where SCRIPTNAME = ?")) {
						stmt.setString(1, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
						stmt.setString(2, currentScriptName);
						stmt.executeUpdate();
					}
					con.commit();
				} catch (SQLException | IOException e) {
					// An SQL error keeps its vendor code; a code of 0 or an IOException is
					// reported as 1.
					currentErrorCode = e instanceof SQLException && ((SQLException) e).getErrorCode() != 0 ? ((SQLException) e).getErrorCode() : 1;
					rollback(con);
					ExceptionHandlerServer.addToLog("\nUpdating script " + currentScriptName + " failed - error:\n" + e.getMessage());
					throw new DBToolException("Fail to run " + currentScriptName + "!", e.getMessage(), currentErrorCode);
				}
				if (progressBar != null) {
					progressBar.increment();
					progressBar.repaint();
				}
				try {
					// Moved only after a successful commit; a failed move is logged and the run
					// goes on.
					DBToolUtils.moveOldScripts(Arrays.asList(script));
				} catch (ServerArchipelException ex) {
					ExceptionHandlerServer.addToLog("Scripts can't be moved to 'Completed' folder. Please check access rights!");
				}
			}
		} finally {
			// Runs on success too, where the error code is 0 and the name is that of the last
			// script.
			setValues(currentScriptName, currentErrorCode, "");
			if (progressBar != null && disposeProgressBar) {
				progressBar.dispose();
			}
		}
	}

	private static void rollback(Connection con) {
		try {
			con.rollback();
		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	/** Sets the script's row in SQLSCRIPT to the status, adding the row when the script is new. */
	private static void setStatus(Connection con, String scriptName, String status) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Update first and insert only when no row matched, so running a script again reuses its
		// row and sets MODIFIEDDATE.
		try (PreparedStatement upd = con.prepareStatement("update SQLSCRIPT set ISSUCCESSFUL = ?, MODIFIEDDATE = ? where SCRIPTNAME = ?")) {
			upd.setString(1, status);
			upd.setTimestamp(2, now);
			upd.setString(3, scriptName);
			if (upd.executeUpdate() > 0) {
				return;
			}
		}
		try (PreparedStatement ins = con.prepareStatement("insert into SQLSCRIPT (SCRIPTNAME, ISSUCCESSFUL, CREATEDDATE) values (?, ?, ?)")) {
			ins.setString(1, scriptName);
			ins.setString(2, status);
			ins.setTimestamp(3, now);
			ins.executeUpdate();
		}
	}

	@Override
	protected boolean isScriptRun(String scriptName) throws ServerArchipelException {
		return dbToolH2.isScriptRunIntoDatabase(scriptName);
	}

	/** Marks the update scripts about to run with 'X' in table 'SQLSCRIPT'. */
	@Override
	public void insertUpdateScriptsToBeRun(List<File> updateScriptsToRun) throws Exception {
		Connection con = dbToolH2.getConnection();
		// All 'X' marks commit together, and one failure rolls them all back; auto-commit stays
		// off afterwards.
		con.setAutoCommit(false);
		try {
			for (File script : updateScriptsToRun) {
				setStatus(con, script.getName(), "X");
			}
			con.commit();
		} catch (SQLException e) {
			rollback(con);
			throw e;
		}
	}
}
