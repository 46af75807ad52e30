package obvatia.bl.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.dal.session.DBToolOracle;
import obvatia.dal.session.DBToolUtils;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.forms.MainUI;
import obvatia.util.ABSFolders;
import obvatia.util.JABSProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.NamingException;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Class is used in DBTool application.
 * 
 * Class is used for running pl/sql scripts into database and update table 'SQLSCRIPT'
 * in database to be known which scripts was run.
 *
 */
public class UpdateDBTool {
	
	/**
	 * Property for holding user by witch Oracle database was created.
	 */
	private String dbUser = null;
	
	/**
	 * Property for holding Password for user by witch Oracle database was created.
	 */
	private String dbPassword = null;
	
	/**
	 * Property for holding path to directory where scripts are located.
	 */
	private File sqlScriptsDir = null;
	
	/**
	 * Type of update
	 */
	private String dbUpdateType = null;
	
	/**
	 * Class DBToolOracle is used to create connection to Oracle database and other Oracle functionalities.
	 */
	protected DBToolOracle dbToolOracle;
	/**
	 * Server manager, remote or local, used for server version and database connection URL.
	 */
	protected IServerMgr serverMgr;


	/**
	 * Constructor
	 * @param userName
	 * @param password 
	 * @param scriptDir : path to script files
	 * @param updateType : update script type (database or procedure)
	 */
	public UpdateDBTool(String userName, String password, File scriptDir, String updateType) throws NamingException {

		if (FrameServer.isRemoteServer())
			this.serverMgr = MainUI.getServerManager();
		else
			this.serverMgr = ServerMgr.getInstance();
		
		this.dbUser = userName;
		this.dbPassword = password;
		this.sqlScriptsDir = scriptDir;
		this.dbUpdateType = updateType;
		this.dbToolOracle = DBToolOracle.getInstance() instanceof DBToolOracle ? (DBToolOracle) DBToolOracle.getInstance() : null;
		
	}

	/**
	 * Method for getting all files with prefix 'Script_' and 'SpecialScript_' and postfix ".tmp"
	 * from the sql scripts dir, so that they can be deleted.
	 * @return list of files with prefix 'Script_' or 'SpecialScript_' and postfix ".tmp"
	 * 
	 */
	private ArrayList<File> getTempFilesToDelete() throws ServerArchipelException {
		ArrayList<File> scripts = new ArrayList<>();
		try {
			FilenameFilter ff = (File dir, String name) -> (name.startsWith("Script_") || name.startsWith("SpecialScript_")) &&
					name.toLowerCase().endsWith(".tmp");
			File[] files = sqlScriptsDir.listFiles(ff);
			if (files != null) {
				for (int i=0; i < files.length; i++)
					scripts.add(files[i]);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		}
		
		return scripts;
	}
	
	/**
	 * Method for executing scripts. 
	 * @param scriptsToRun : list of files to be executed into database
	 * @param progressBar
	 * @param disposeProgressBar
	 * @throws ServerArchipelException
	 */
	public void executeScripts(List<File> scriptsToRun, JABSProgressBar progressBar, boolean disposeProgressBar) throws ServerArchipelException {
		String scriptName = "";
		String command = "";
		String logName = "";
		String msgRun;
		int errorCode = 1;
		DBToolException execEx = null;
		boolean reportError = true;
		try {
			if (scriptsToRun != null && !scriptsToRun.isEmpty()) {
				for (File currentScript : scriptsToRun) {
					scriptName = currentScript.getName();
					command = "";
					command = executeScriptOracle(currentScript);

					msgRun = "Run script " + scriptName;
					if (progressBar != null)
						progressBar.setTitle(msgRun);
					errorCode = 1;
					try {
						try {
							// Only a DBToolException counts as a failed run here; errorCode stays
							// 1 and the loop stops after the progress bar is advanced.
							dbToolOracle.executeCommand(command, dbPassword, false);
							errorCode = 0;
						} catch (DBToolException ex) {
							execEx = ex;
						}
						if (progressBar != null)
							progressBar.increment();
						if (progressBar != null)
							progressBar.repaint();
						if (errorCode != 0)
							break;
						try {
							// A non-zero result from the post-run check stops the loop the same
							// way a failed execution does; 999 marks a ServerArchipelException
							// raised by that check.
							errorCode = dbToolOracle.afterScriptExecutionAction(currentScript, dbUser);
						} catch (ServerArchipelException ex) {
							errorCode = 999;
							execEx = new DBToolException(ex.getMessage(), ex.getOriginalMessage(), errorCode);
						}
						if (errorCode != 0)
							break;
						try {
							DBToolUtils.moveOldScripts(Arrays.asList(currentScript));
						} catch (ServerArchipelException ex) {
							// A failed move is shown only once per call so a folder without write
							// access does not raise a dialog for every script; the run continues.
							if (reportError) {
								String errMessage = "Scripts can't be moved to 'Completed' folder. Please " +
										"check access rights!";
								ExceptionHandlerServer.addToLog(errMessage);
								setProgressBarDialogIfErrorInExecuteScript(progressBar, errMessage);
								reportError = false;
							}
						}
					}
					catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
					}
				}
			}
			// finally delete temp files, in case of 'procedure' update type
			if (dbUpdateType.compareToIgnoreCase("procedure") == 0) {
				getTempFilesToDelete().forEach(f -> f.delete());
			}

			if (errorCode != 0) {
				// This assumes the name ends in a three-letter extension: "Script_A.sql" becomes
				// "Script_A.log". If no script ran, scriptName is empty and substring throws,
				// which the catch below turns into a ServerArchipelException.
				logName = ABSFolders.getInstance().getSQLScriptsLogFolder() +
						scriptName.substring(0, scriptName.length() - 3) + "log";
				File logFile = new File(logName);
				if (!logFile.exists() && errorCode == 999) {
					logName = "";
					String errMessage = "Log file can not be created. Please check access rights!";
					ExceptionHandlerServer.addToLog(errMessage);
					setProgressBarDialogIfErrorInExecuteScript(progressBar, errMessage);
				}
				if (execEx != null) {
					// Thrown inside the try so the catch below rethrows it as a DBToolException
					// that keeps the original error code.
					throw new ServerArchipelException(execEx.getOriginalMessage());
				}
			}
		}
		catch (Exception ex) {
			if (execEx != null)
				throw new DBToolException("Fail to run " + scriptName + "!", execEx.getOriginalMessage(),
						execEx.getErrorCode());
			else {
				errorCode = 1;
				throw new ServerArchipelException("Fail to run " + scriptName + "!", ex.getMessage());
			}
		}
		finally {
			// Runs on success and failure, so the getters always reflect the last script
			// attempted, its error code and its log name.
			setValues(scriptName, errorCode, logName);
			if ((progressBar != null) && (disposeProgressBar))
				progressBar.dispose();
		}
	}

	private static final Logger log = Logger.getLogger(UpdateDBTool.class);

	/**
	 * Method used to show dialog with the error that occurs when it fails to create a log or move an old script
	 * @param progressBarDialog
	 * @param errMessage
	 */
	public void setProgressBarDialogIfErrorInExecuteScript(JABSProgressBar progressBarDialog, String errMessage) {
		if (progressBarDialog == null)
			return;

		// The dialog is shown with the progress bar non-modal so it can take focus, then modality
		// is restored.
		progressBarDialog.setModal(false);
		JOptionPane.showMessageDialog(progressBarDialog, errMessage, "", JOptionPane.INFORMATION_MESSAGE);
		log.info(errMessage);
		progressBarDialog.setModal(true);
	}

	/**
	 * Method for Oracle specific command for running scripts.

	 * @param currentScript : path to script file
	 * @return command for running script
	 * @throws Exception
	 */
	public String executeScriptOracle(File currentScript) throws Exception {
		String scriptName = currentScript.getName();
		final int STANDARD_TYPE = 1;
		final int PLSQL_TYPE = 2;
		final int SYSTEM_SETTINGS_TYPE = 3;
		final int PLSQL_NEW_TYPE = 4;
		final int PROCEDURE_UPDATE_TYPE = 5;
		final int CUSTOMER_OBJECTS = 6;

		int scriptType = STANDARD_TYPE;

		if (scriptName.startsWith("Plsql_")) {
			scriptType = PLSQL_TYPE;
		} else if (scriptName.startsWith("System_Settings")) {
			scriptType = SYSTEM_SETTINGS_TYPE;
		} else if ((scriptName.startsWith("Script_") || scriptName.startsWith("deleteITables")) && dbUpdateType.compareToIgnoreCase("procedure") == 0) {
			scriptType = PLSQL_NEW_TYPE;
		} else if (scriptName.startsWith("SpecialScript_") && dbUpdateType.compareToIgnoreCase("procedure") == 0) {
			scriptType = PROCEDURE_UPDATE_TYPE;
		} else if (scriptName.startsWith("CustomerObjectsFor" + dbToolOracle.getDatabaseCode())) {
			scriptType = CUSTOMER_OBJECTS;
		} 
		
		rewriteCommandFileOracle(currentScript, scriptType);
		

		// log which script is being run
		ExceptionHandlerServer.addToLog("... running " + currentScript.getPath(), true, 1, true);

		// The command leaves the password out (SQL*Plus reads it from standard input) and always
		// points at the shared "command.file", which rewriteCommandFileOracle has just rewritten,
		// so scripts must run one at a time.
		String command = dbToolOracle.getSqlPlusPath() + dbUser +
				"@" + serverMgr.getDBConnectionURL() +
				" @" + sqlScriptsDir + File.separatorChar + "command.file";

		return command;
	}

	/**
	 * Method for rewriting sql plus command file for Oracle.
	 * 
	 * @param script : path to script file
	 * @param scriptType : same with types defined in executeScriptOracle method
	 * @throws ServerArchipelException
	 * @throws IOException
	 */
	private void rewriteCommandFileOracle(File script, int scriptType) throws ServerArchipelException, IOException {		
		// Each script reference is written as @"path" so a path with spaces stays one argument;
		// this terminator closes that quote and ends the line with CRLF.
		final String LINE_TERMINATOR = "\"" + "\r\n";
		String scriptName = script.getName();
		String abssoluteName = script.getAbsolutePath();
		File fileCommand = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + "command.file");
		int repeatExecution = 1;
		boolean exitOnError = true;
		boolean needsCommit = true;
		ArrayList<String> lines = new ArrayList<String>();
		if (scriptType == 1 || scriptType == 3) {
			writeCommandFileIntro(scriptName, lines, exitOnError, needsCommit);
			lines.add("@\"" + abssoluteName + LINE_TERMINATOR);
			writeCommandFileEnd(scriptName, lines, needsCommit);
		}
		if (scriptType == 2 || scriptType == 6) {
			// PL/SQL and customer object scripts run without "whenever sqlerror exit" and without
			// commit lines, so one failing statement does not stop the run and nothing is
			// committed by the command file itself.
			writeCommandFileIntro(scriptName, lines, !exitOnError, !needsCommit);
			lines.add("@\"" + abssoluteName + LINE_TERMINATOR);
			// the customer objects script is run three times in total
			while (scriptType == 6 && repeatExecution++ < 3) {
				lines.add("@\"" + abssoluteName + LINE_TERMINATOR);
			}
			writeCommandFileEnd(scriptName, lines, !needsCommit);
		}
		if (scriptType == 4 || scriptType == 5) {
			File tempFile = createTempFile(Paths.get(abssoluteName), scriptName);
			writeCommandFileIntro(scriptName, lines, exitOnError, needsCommit);
			lines.add("set serveroutput on size 100000\r\n");
			lines.add("@\"" + tempFile.getAbsolutePath() + LINE_TERMINATOR);
			lines.add("\r\nset serveroutput off\r\n");
			writeCommandFileEnd(scriptName, lines, needsCommit);
		}
		dbToolOracle.createFreshAndWriteInFile(fileCommand, lines);
	}

	
	/**
	 * Doubling single quotes keeps a script name inside an SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	private void writeCommandFileEnd(String scriptName, ArrayList<String> lines, boolean needsCommit) {
		lines.add("\r\nupdate " + dbUser +
				".sqlscript set issuccessful = 'Y' where scriptname = '" + escapeLiteral(scriptName) + "';\r\n");
		if (needsCommit)
			lines.add("commit;\r\n");	
		lines.add("set errorlogging off\r\n");
		lines.add("set define on\r\n");
		lines.add("set echo off\r\n");
		lines.add("spool off\r\n");
		lines.add("exit\r\n");
	}


	private void writeCommandFileIntro(String scriptName, ArrayList<String> lines, boolean exitOnError, boolean needsCommit) throws DBToolException {
		
		String logName = getNewLogFileName(ABSFolders.getInstance().getSQLScriptsLogFolder(), scriptName);
		
		lines.add("set echo on\r\n");
		lines.add("set define off\r\n");
		lines.add("set errorlogging on table " + dbUser + ".my_sperrorlog\r\n");
		// The error table is cleared so it holds only the errors of this script.
		lines.add("truncate table " + dbUser + ".my_sperrorlog;\r\n");
		if (exitOnError)
			lines.add("whenever sqlerror exit sql.sqlcode\r\n");
		lines.add("spool " + logName + "\r\n");
		lines.add("\r\ndeclare\r\n");
		lines.add("begin\r\n");
		// Before the script body, the script's row is upserted with 'N' so a run that never
		// reaches the end stays marked unsuccessful.
		lines.add("MERGE INTO " + dbUser + ".sqlscript s USING (SELECT '" + escapeLiteral(scriptName) +
				"' scriptname from dual) d ON (d.scriptname = s.scriptname)\r\n");
		lines.add("WHEN MATCHED THEN UPDATE SET s.issuccessful = 'N', s.modifieddate = sysdate\r\n");
		lines.add("WHEN NOT MATCHED THEN INSERT (s.scriptname, s.issuccessful, s.createddate)" +
				" VALUES ('" + escapeLiteral(scriptName) + "', 'N', sysdate);\r\n");
		lines.add("end;\r\n");
		lines.add("/\r\n");
		if (needsCommit)
			lines.add("commit;\r\n\r\n");
	}

	private File createTempFile(Path path, String scriptName) throws ServerArchipelException {
		BufferedReader in = null;
		File tempFile = null;
		String line = null;
		try {
			// The prefix keeps the name up to and including the dot before ".sql", so
			// "Script_A.sql" yields a prefix of "Script_A." and a file like "Script_A.123.tmp".
			// File.createTempFile needs a prefix of at least three characters, and indexOf returns
			// -1 when ".sql" is absent, which gives an empty prefix.
			tempFile = File.createTempFile(scriptName.substring(0, scriptName.indexOf(".sql") + 1), ".tmp", 
			                                sqlScriptsDir);
			// Delete temp file when program exits.
			tempFile.deleteOnExit();

			in = Files.newBufferedReader(path, Charset.defaultCharset());

			// The parameter is reused to point at the temp file; the source script is already open
			// through in.
			path = Paths.get(tempFile.getAbsolutePath());

			try (BufferedWriter out = Files.newBufferedWriter(path, Charset.defaultCharset())) {
				// The whole script is wrapped in one anonymous block that builds a CLOB literal
				// and passes it to Pack_Script.execScriptFile, so the script text runs in the
				// database rather than line by line in SQL*Plus.
				out.write("declare\r\nc clob := '';\r\nbegin\r\n"); 
				out.write("dbms_output.enable(buffer_size => null);\r\nc := c || '");
				while ((line = in.readLine()) != null) {
					// A "--section break" line closes the current string literal and starts a new
					// concatenation, so each literal stays shorter; the marker line itself is
					// still written into the next piece.
					if (line.contains("--section break"))
						out.write("';\r\nc := c || '");
					// Lone "/" lines are dropped because inside the wrapping block they would end
					// the block early; single quotes are doubled so the text stays inside the
					// literal.
					if (!"/".equalsIgnoreCase(line.trim()))
						out.write(line.replace("'", "''") + "\r\n");
				}
				out.write("';\r\n");
				out.write(dbUser + ".Pack_Script.execScriptFile(c, '" + escapeLiteral(scriptName) +
						"');\r\nend;\r\n/");
			}

		} catch (IOException x) {
			ExceptionHandlerServer.handleWithLogOnly(x, "Error while writing command file for script " + scriptName + "\n");
			throw new ServerArchipelException("Error while writing command file!", x.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}

		return tempFile;
	}

	/**
	 * Method for setting name of log file
	 * @param path of logs
	 * @param scriptName
	 * @return name of the log file
	 * @throws DBToolException 
	 */
	private String getNewLogFileName(String path, String scriptName) throws DBToolException {
		String logName = scriptName.substring(0, scriptName.lastIndexOf('.')) +
				".log";
		logName = path + logName.replace(' ', '_');
		File f = new File(logName);
		// An old log with the same name is removed first so the spool does not reuse stale output;
		// failure to delete aborts before anything is executed.
		if (f.exists() && !f.delete()) {
			throw new DBToolException("Existing log file " + logName + " can't be deleted.\r\n" +
					"Please check access permissions!", "");
		}
		return logName;
	}

	/**
	 * Method for getting list of conversion Scripts to execute into database
	 * @return list of conversion scripts to run
	 * @throws ServerArchipelException 
	 */
	public List<File> getConversionScriptsToRun() throws ServerArchipelException {
		List<File> scripts = new ArrayList<File>();
		List<File> oldScripts = new ArrayList<File>();

		VersionDto serverVersion = serverMgr.getServerVer();
		String revisionNumberForScript = DBToolUtils.getServerVersionHash(serverVersion);

		String[] templatePlSqlScripts = { "deleteITables", "EmptyITableDatabaseScript", "Plsql_import_packages_" +
		                                    serverVersion.toString(false, false) };
		for (int i = 0; i < templatePlSqlScripts.length; i++) {
			String scriptName = templatePlSqlScripts[i] + "." + revisionNumberForScript + ".sql";
			Path scriptPath = FileSystems.getDefault().getPath(sqlScriptsDir.getPath(),	scriptName);
			// A script is queued only if it exists on disk and is not yet recorded in the
			// database; existing scripts already recorded are moved away, and missing ones that
			// never ran are only logged.
			if ((Files.exists(scriptPath)) && (!isScriptRun(scriptName))) {
				scripts.add(scriptPath.toFile());
			} else {
				if (Files.exists(scriptPath) && isScriptRun(scriptName)) {
					oldScripts.add(scriptPath.toFile());
					ExceptionHandlerServer.addToLog("Conversion Script " + scriptName +
							" was already run.", JOptionPane.WARNING_MESSAGE);
				}
				if (!Files.exists(scriptPath) && !isScriptRun(scriptName)) {
					ExceptionHandlerServer.addToLog("Conversion Script " + scriptName +
							" is missing.", JOptionPane.WARNING_MESSAGE);
				}
			}
		}

		DBToolUtils.moveOldScripts(oldScripts);
		return scripts;
	}

	/** Whether the script has run into the database, as the database tool tells. */
	protected boolean isScriptRun(String scriptName) throws ServerArchipelException {
		return dbToolOracle.isScriptRunIntoDatabase(scriptName);
	}

	private String currentScriptName;
	private int currentErrorCode;
	private String currentLogName;

	protected void setValues(String scriptName, int errorCode, String logName) {
		this.currentScriptName = scriptName;
		this.currentErrorCode = errorCode;
		this.currentLogName = logName;
	}

	public String getCurrentScriptName() {
		return currentScriptName;
	}

	public int getCurrentErrorCode() {
		return currentErrorCode;
	}

	public String getCurrentLogName() {
		return currentLogName;
	}

	/**
	 * Marks the given update scripts with 'X' in table 'SQLSCRIPT'.
	 * @param updateScriptsToRun
	 * @throws Exception 
	 */
    public void insertUpdateScriptsToBeRun(List<File> updateScriptsToRun) throws Exception {
    	String commandFileName = "insert_update_scripts_command";
        File fileCommand = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + commandFileName + ".file");
		// log file
        String logName = ABSFolders.getInstance().getSQLScriptsLogFolder() + commandFileName + ".log";
		File f = new File(logName);
		if (f.exists() && !f.delete()) {
			throw new DBToolException("Existing log file " + logName + " can't be deleted.\r\n" +
					"Please check access permissions!", "");
		}
		String command;

		ArrayList<String> lines = new ArrayList<String>();
		lines.add("whenever sqlerror exit sql.sqlcode\r\n");
		lines.add("set echo on\r\n");
		lines.add("set define off\r\n");
		lines.add("spool " + logName + "\r\n");
		// add the new value in the constraint list in order to be possible to insert data with Y/N/X
		lines.add("alter table " + dbUser + ".SQLSCRIPT drop constraint YN_VALIDATION1756;\r\n");
		lines.add("alter table " + dbUser + ".SQLSCRIPT add constraint YN_VALIDATION1756 check (ISSUCCESSFUL IN ('Y', 'N', 'X')) enable novalidate;\r\n");
		updateScriptsToRun.forEach(
			(File s) -> {
				lines.add("MERGE INTO " + dbUser + ".sqlscript s USING (SELECT '" + escapeLiteral(s.getName()) +
						"' scriptname from dual) d ON (d.scriptname = s.scriptname)\r\n");
				lines.add("WHEN MATCHED THEN UPDATE SET s.issuccessful = 'X', s.modifieddate = sysdate\r\n");
				lines.add("WHEN NOT MATCHED THEN INSERT (s.scriptname, s.issuccessful, s.createddate)" +
						" VALUES ('" + escapeLiteral(s.getName()) + "', 'X', sysdate);\r\n");
			}
		);
		lines.add("commit;\r\n");
		lines.add("set errorlogging off\r\n");
		lines.add("set define on\r\n");
		lines.add("set echo off\r\n");
		lines.add("spool off\r\n");
		lines.add("exit\r\n");
		dbToolOracle.createFreshAndWriteInFile(fileCommand, lines);

		command = dbToolOracle.getSqlPlusPath() + dbUser +
				"@" + serverMgr.getDBConnectionURL() +
				" @" + fileCommand.getAbsolutePath();
		dbToolOracle.executeCommand(command, dbPassword, false);
		
		// The command file is deleted only when executeCommand returns normally.
		fileCommand.delete();
    }
}
