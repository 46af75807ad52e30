/*
 * Sends each message to the client and server log like its parent, and also appends it to a
 * per-process file whose name is fixed at construction. The file opens on the first message that
 * the file takes and closes in endProcess.
 */
package obvatia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

/**
 * A progress listener that also writes every message, with its time, to a log file of the
 * process in the server's log folder: {@code <logName>_<dialog code or job id>_<timestamp>.log}.
 */
public class ProxyCallbackProgressListenerWithLogger extends ProxyCallbackProgressListener {

	private final String logFileName;
	private final boolean logDetails;
	private PrintWriter writer;

	public ProxyCallbackProgressListenerWithLogger(CallbackObject callbackObject, AbsLogProcessJob job, String logName, boolean logDetails) {
		super(callbackObject);
		this.logDetails = logDetails;
		this.logFileName = logFileName(job == null ? null : String.valueOf(job.getID()), logName);
	}

	public ProxyCallbackProgressListenerWithLogger(CallbackObject callbackObject, String dialogCode, String logName, Session session) {
		this(callbackObject, dialogCode, logName, session, true);
	}

	public ProxyCallbackProgressListenerWithLogger(CallbackObject callbackObject, String dialogCode, String logName, Session session, boolean logDetails) {
		super(callbackObject);
		this.logDetails = logDetails;
		this.logFileName = logFileName(dialogCode, logName);
	}

	/**
	 * The timestamp is taken once, so every message of the listener goes to the same file; a null
	 * or empty key drops its part, giving <logName>_<yyyyMMdd_HHmmss>.log.
	 */
	private static String logFileName(String key, String logName) {
		return ABSFolders.getInstance().getLogFolder() + logName + (key == null || key.isEmpty() ? "" : "_" + key)
				+ "_" + ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".log";
	}

	public String getLogFileName() {
		return logFileName;
	}

	@Override
	public void endProcess(Session session) {
		super.endProcess(session);
		if (writer != null) {
			writer.close();
			// Clearing the writer lets a later message reopen the same file in append mode.
			writer = null;
		}
	}

	@Override
	protected void write(String kind, String message) {
		super.write(kind, message);
		// && binds first: END never reaches the file, and DEBUG reaches it only when logDetails is
		// set.
		if ("END".equals(kind) || "DEBUG".equals(kind) && !logDetails) {
			return;
		}
		try {
			if (writer == null) {
				HelperTools.makeFolder(new File(logFileName).getParent());
				// Append mode keeps earlier lines, and autoflush writes each line out as it is
				// printed.
				writer = new PrintWriter(new FileWriter(logFileName, true), true);
			}
			writer.println(new Timestamp(System.currentTimeMillis()) + " " + kind + " " + message);
		} catch (IOException e) {
			// The error is only logged, so the process goes on; the writer stays null and the next
			// message tries to open the file again.
			obvatia.exceptions.ExceptionHandlerServer.handleWithLogOnly(e, "Cannot write process log " + logFileName);
		}
	}
}
