package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Timestamp;

/**
 * The log of one run of a process. Depending on the plant's setting PROCESSLOGDESTINATION the
 * messages go to the database (0, under a job part of the run's job log), to a file (1) or to
 * both (2); a run without a job log always writes the file
 * (<code>&lt;log folder&gt;/&lt;name&gt;_&lt;timestamp&gt;.log</code>).
 */
public class ScheduledProcessLogFile {

	public static final String SETTING_LOG_DESTINATION = "PROCESSLOGDESTINATION";

	private final long absLogProcessJobPartID;
	private final int debugLevel;
	private final int logDestination;
	private BufferedWriter writer;
	private final Path file;

	public ScheduledProcessLogFile(String name, String timestamp, long absLogProcessJobID, int settingLogDestination)
			throws ServerArchipelException {
		this(name, timestamp, null, 0, absLogProcessJobID, settingLogDestination, null);
	}

	public ScheduledProcessLogFile(String name, String timestamp, long absLogProcessJobID, int settingLogDestination, String folder)
			throws ServerArchipelException {
		this(name, timestamp, null, 0, absLogProcessJobID, settingLogDestination, folder);
	}

	public ScheduledProcessLogFile(String name, String timestamp, String subFolder, int debugLevel, long absLogProcessJobID,
			int settingLogDestination) throws ServerArchipelException {
		this(name, timestamp, subFolder, debugLevel, absLogProcessJobID, settingLogDestination, null);
	}

	/**
	 * @param name the process name, also the start of the file name
	 * @param timestamp when the run started, the end of the file name
	 * @param subFolder a folder under the log folder, or null
	 * @param debugLevel how much detail the process writes (0 normal)
	 * @param absLogProcessJobID the job log of the run, or -1 for none
	 * @param settingLogDestination the plant's PROCESSLOGDESTINATION
	 * @param folder the folder of the file instead of the log folder, or null
	 */
	public ScheduledProcessLogFile(String name, String timestamp, String subFolder, int debugLevel, long absLogProcessJobID,
			int settingLogDestination, String folder) throws ServerArchipelException {
		this.debugLevel = debugLevel;
		// Without a job log (ID 0 or less) the file is forced, whatever the setting says: ID -1
		// with setting 0 gives 1.
		this.logDestination = absLogProcessJobID > 0 ? settingLogDestination : 1;
		String dir = folder != null ? folder : ABSFolders.getInstance().getLogFolder();
		if (subFolder != null && !subFolder.isEmpty()) {
			dir = dir + File.separator + subFolder;
		}
		// Every character other than letters, digits, '_', '.' and '-' becomes '_', path
		// separators included. Name "Send mail" with timestamp "1030" gives "Send_mail_1030.log"
		// directly in dir.
		String fileName = (name + (timestamp == null ? "" : "_" + timestamp)).replaceAll("[^A-Za-z0-9_.-]", "_");
		// ".log" is added only when the name does not already end in it.
		file = Paths.get(dir, fileName.endsWith(".log") ? fileName : fileName + ".log");
		// A job part is made only when there is a job log and the destination is not 1 (file
		// only). Otherwise the ID is -1, and no line goes to the database.
		if (absLogProcessJobID > 0 && logDestination != 1) {
			AbsLogProcessJobPart part = new AbsLogProcessJobPart();
			part.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
			// the PROCESSNAME column holds 90 characters
			part.setProcessName(name.length() > 90 ? name.substring(0, 90) : name);
			absLogProcessJobPartID = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(part).getID();
		} else {
			absLogProcessJobPartID = -1;
		}
	}

	/**
	 * The log destination set for the plant; -1 (no job log, the file only) when the setting is missing.
	 */
	public static int getSettingLogDestination(Plant plant) {
		try {
			return AppServer.getInstance().getIntSettingValue(plant, SETTING_LOG_DESTINATION);
		} catch (Exception e) {
			return 0;
		}
	}

	public long getAbsLogProcessJobPartID() {
		return absLogProcessJobPartID;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public Path getFile() {
		return file;
	}

	/**
	 * Writes a message with the time it was written; priority 1 information, 2 warning, 3 error.
	 */
	public void addMessageLine(String message, int priority, boolean withTimestamp) throws ServerArchipelException {
		// The database gets the bare message with priority raised to at least 1. The file gets the
		// text, which carries the timestamp only when withTimestamp is true.
		String text = withTimestamp ? new Timestamp(System.currentTimeMillis()) + "\t" + message : message;
		if (absLogProcessJobPartID > 0) {
			Main.getBean(LogProcessJob.class).writeAbsProcessLogLineToDB(absLogProcessJobPartID, message, priority < 1 ? 1 : priority);
		}
		// 0 with a job part writes to the database only; 1 or 2 also write the file. Without a job
		// part, the file is always written.
		if (absLogProcessJobPartID <= 0 || logDestination >= 1) {
			writeToFile(text);
		}
	}

	public void addMessageLinePlusNewLine(String message) throws ServerArchipelException {
		addMessageLine(message, 1, true);
	}

	public void addMessageLinePlusNewLine(String message, int priority) throws ServerArchipelException {
		addMessageLine(message, priority, true);
	}

	public void addMessageLineWithNoTimestamp(String message, int priority, boolean newLine) throws ServerArchipelException {
		addMessageLine(message, priority, false);
	}

	/**
	 * A line for a contact the process changed: its call number, customer and what changed.
	 */
	public void addLineContactUpdate(ContactDetailsForUpdate contact, String change) throws ServerArchipelException {
		addMessageLinePlusNewLine("Contact " + contact.getCallNumber() + " (" + contact.getCustomerNumber() + "): " + change);
	}

	/** Writes text to the file only, as it is. */
	public void write(String text) throws ServerArchipelException {
		writeToFile(text);
	}

	private void writeToFile(String text) throws ServerArchipelException {
		try {
			// The file is opened on its first line, so a run that logs only to the database
			// creates no file. APPEND adds to a file of the same name and timestamp instead of
			// replacing it.
			if (writer == null) {
				Files.createDirectories(file.getParent() == null ? Paths.get(".") : file.getParent());
				writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			writer.write(text);
			writer.newLine();
			// Flushed after every line, so the file holds everything written even if the process
			// stops without close.
			writer.flush();
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e, "Log file " + file);
		}
	}

	/** Ends the log: the file is closed. */
	public void end() {
		close();
	}

	/**
	 * Ends the log; with true, a last line marks the end of the run.
	 */
	public void end(boolean writeEndLine) {
		if (writeEndLine) {
			try {
				// Goes through addMessageLine, so with a job part the end line reaches the
				// database as well. A failure is only logged and the file is still closed.
				addMessageLinePlusNewLine("End");
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Log file " + file);
			}
		}
		close();
	}

	public void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Log file " + file);
			}
			// Reset so that a later write opens the file again in append mode rather than using a
			// closed writer.
			writer = null;
		}
	}
}
