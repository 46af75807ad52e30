/*
 * Static helpers for update scripts. They turn script file names into numbers and version strings,
 * move processed scripts into the completed-scripts folder, report failed scripts to the log and
 * the user, and find package SQL files. Name parsing splits on underscores, and the first part
 * ("Script" or "SpecialScript") decides which part holds the dotted numbers. The methods keep no
 * state of their own beyond the logger.
 */
package obvatia.dal.session;

import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.forms.LogViewer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.DlgError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public final class DBToolUtils {

	/**
	 * Sentinel error code that handleScriptError treats like 0, showing nothing.
	 */
	public static final int SCRIPT_IN_PROGRESS = -999999;

	public static final int TYPE_SCRIPT_OTHER = 1;
	public static final int TYPE_SCRIPT_PLSQL_EXPORT = 2;
	public static final int TYPE_SCRIPT_SYSTEM_SETTING = 3;
	public static final int TYPE_SCRIPT_UPDATE_SCRIPT = 4;
	public static final int TYPE_SCRIPT_CUSTOMER_SPECIAL = 5;
	public static final int TYPE_SCRIPT_CUSTOMER_OBJECTS = 6;

	private static final Logger log = Logger.getLogger(DBToolUtils.class);

	final static String EXTENSION_SQL = ".sql";

	private DBToolUtils() {
	}

	/**
	 * Joins the first three dotted subparts of the second underscore part with the fourth, padded
	 * to three digits (99 becomes 999). For example, "Script_01.02.03.4.sql" gives subparts 01,
	 * 02, 03, 4, sql, so the string is "010203004" and the result is 10203004.
	 */
	public static long convertScriptNameToNumber(final String scriptName)
			throws ServerArchipelException {
		String scriptNumber = null;
		long res = 0;

		boolean isUpdateScript = false;
		
		try {

			final String[] parts = scriptName.split("_");
			final String part2 = parts[1];

			// 01.01.01.01 jesli
			// UpdateScript
			isUpdateScript = "Script".equals(parts[0]); 
			
			final String[] subparts = part2.split("\\.");

			// Fewer than three dotted subparts yields -1 instead of an exception.
			if (subparts.length < 3) {
				return -1;
			}

			final int no = Integer.parseInt(subparts[3]);

			// a script number of 99 is mapped to 999
			scriptNumber = subparts[0]
					+ subparts[1]
					+ subparts[2]
					+ (no == 99 ? "999" : ABSStringUtils.LeftPad(subparts[3],
							3, '0'));
			res = Long.parseLong(scriptNumber);
		} catch (final Exception ex) {
			// Only names beginning with "Script" get a logged message; any other name throws with
			// an empty message.
			String str = "";
			if(isUpdateScript)
			{
				str = "Can not convert script " + scriptName
						+ " to number.";
				ExceptionHandlerServer.addToLog(str, 3);
			}
			throw new ServerArchipelException(str);
		}
		return res;
	}

	/**
	 * Reads the second-to-last dotted subpart, so "Script_01.02.03.4.sql" gives 4, and 99 maps to
	 * 999. Any other first part leaves subparts null, which throws and is rethrown with a logged
	 * message.
	 */
	public static int getScriptNumberFromScriptFileName(final String scriptName)
			throws ServerArchipelException {
		int res = 0;
		try {
			String[] subparts = null;

			final String[] parts = scriptName.split("_");

			if ("Script".equals(parts[0])) {
				subparts = parts[1].split("\\.");
			}

			if ("SpecialScript".equals(parts[0])) {
				subparts = parts[2].split("\\.");
			}

			if (subparts == null) {
				throw new ServerArchipelException("");
			}

			res = Integer.parseInt(subparts[subparts.length - 2]) == 99 ? 999
					: Integer.parseInt(subparts[subparts.length - 2]);
		} catch (final Exception ex) {
			final String errorStr = "Can not get script number for "
					+ scriptName;
			ExceptionHandlerServer.addToLog(errorStr, 3);
			throw new ServerArchipelException(errorStr);
		}

		return res;
	}

	public static String getScriptVersionFromScriptFileName(
			final String scriptName) throws ServerArchipelException {

		String res;
		try {

			// Cuts from after the last underscore to the last dot at or before length minus 5,
			// dropping the extension and the final number. For "Script_01.02.03.4.sql" (length 21)
			// the cut runs from index 7 to the dot at 15, giving "01.02.03".
			res = scriptName.substring(scriptName.lastIndexOf('_') + 1,
					scriptName.lastIndexOf('.', scriptName.length() - 5));
		} catch (final Exception ex) {
			final String errorStr = "Can not get version for " + scriptName;
			ExceptionHandlerServer.addToLog(errorStr, 3);
			throw new ServerArchipelException(errorStr);
		}
		return res;
	}

	public static void moveOldScripts(final List<File> oldScripts)
			throws ServerArchipelException {
		if ((oldScripts == null) || oldScripts.isEmpty()) {
			return;
		}
		final Iterator<File> itt = oldScripts.iterator();
		while (itt.hasNext()) {
			final File oldScript = itt.next();
			// The target path is the completed-folder string with the file name appended directly.
			final File renameToScript = new File(ABSFolders.getInstance()
					.getSQLScriptsCompletedFolder()
					+ oldScript.getName());

			// Check if we already have a file of same name in destination
			// folder and try to remove it if necessary.
			if (renameToScript.exists()
					&& !renameToScript.getAbsolutePath().equals(
							oldScript.getAbsolutePath())) {
				// A different file already at the target is deleted first, because renameTo can
				// fail when the target exists.
				try {
					Files.delete(renameToScript.toPath());
				} catch (IOException ioe) {
					throw new ServerArchipelException("Error deleting file "
							+ renameToScript
							+ " in 'Completed Scripts' folder.");
				}
			}

			// renameTo reports failure by returning false. Throwing here stops the loop, and files
			// moved earlier stay moved.
			boolean isFileRenamed = oldScript.renameTo(renameToScript);
			if (!isFileRenamed) {
				throw new ServerArchipelException("Error moving file "
						+ oldScript + " to 'Completed Scripts' folder.");
			}

		}
	}

	/**
	 * Any exception thrown by the handler itself is only printed, so callers never see it.
	 */
	public static void handle(final Exception ex) {
		try {
			ExceptionHandlerServer.handle(ex, " ");
		} catch (final Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Acts only for a non-zero code that is not SCRIPT_IN_PROGRESS. A non-empty log name opens a
	 * log viewer, with spaces in the name turned into underscores.
	 */
	public static void handleScriptError(final Exception ex, int thisErrorCode, String thisScriptName, String thisLogName)
	{
		if((thisErrorCode != 0)
				&& (thisErrorCode != SCRIPT_IN_PROGRESS))
		{
			if(!"".equals(thisLogName))
			{
				 new LogViewer(FrameServer.getInstance(), thisLogName.replace(' ', '_'), null);
			}	
			 if (ex instanceof ServerArchipelException) {
				 ExceptionHandlerServer.addToLog(
						 
						 ((ServerArchipelException) ex).getMessage()
				 				+ "\tError: "
						 		+ ((ServerArchipelException) ex)
								.getOriginalMessage(), true, 3, true);
					new DlgError(FrameServer
							.getInstance(), (ServerArchipelException) ex);
			} else {
				// Exceptions other than ServerArchipelException get a generic message box and a
				// logger entry.
				JOptionPane.showMessageDialog(FrameServer.getInstance(),	
						"Unexpected exception.\nFail to run " + thisScriptName+".", "Error", JOptionPane.ERROR_MESSAGE);
				log.error("Unexpected exception.\nFail to run "+ thisScriptName+".");
			}

			// Brings the main frame back into view after the error is reported, when one exists.
			if (FrameServer.getInstance() != null) {
				FrameServer.getInstance().setVisible(true);
			}
		}
	}


	public static String getServerVersionHash(VersionDto serverVersion)
	{
		// Uses the revision mapped to the hash when there is one, otherwise the raw hash.
		if (Version.getHashToRevision().get(serverVersion.getHash()) != null) {
			return "" + Version.getHashToRevision().get(serverVersion.getHash());
		}
		return serverVersion.getHash();
	}

	public static File getPackageFileName(String packageName, File fileLocation
			, VersionDto serverVersion) {
		// Tries "<name>.sql" first, then "<name>.<revision or hash>.sql", and returns null when
		// neither file exists.
		File scriptToRun = new File(fileLocation, packageName + ".sql");
		if (scriptToRun.exists()) {
			return scriptToRun;
		}


		scriptToRun = new File(fileLocation,
				packageName + "." + getServerVersionHash(serverVersion) + ".sql");
		if (scriptToRun.exists()) {
			return scriptToRun;
		}

		return null;
	}
}
