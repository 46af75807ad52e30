package obvatia.dal.transactiondebug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

/**
 * While enabled, writes every transaction the server ends (the method that began it, whether it
 * was committed, how long it took) to <code>ExecutedTransactionsLog_&lt;id&gt;.log</code> in the
 * log folder. The transaction aspect reports to it.
 */
public final class TransactionDebugLogger {

	private static final TransactionDebugLogger INSTANCE = new TransactionDebugLogger();

	private PrintWriter writer;
	private TransactionDebugParameters parameters;

	private TransactionDebugLogger() {
	}

	public static TransactionDebugLogger getInstance() {
		return INSTANCE;
	}

	public synchronized boolean isEnabled() {
		return writer != null;
	}

	/**
	 * Starts logging for the diagnostics run id (started by the user) into a new or, with append,
	 * the existing log file.
	 */
	public synchronized void enableLogging(boolean enable, String user, String id, boolean append, TransactionDebugParameters params)
			throws IOException, ServerArchipelException {
		// Any open log is closed first, so enabling again switches to the new file.
		enableLogging(false);
		if (enable) {
			// Without parameters every ended transaction is logged: no minimum duration, commits
			// and rollbacks alike.
			parameters = params == null ? new TransactionDebugParameters() : params;
			String folder = ABSFolders.getInstance().getLogFolder();
			new java.io.File(folder).mkdirs();
			// The file name is appended straight to the folder string. With append, earlier
			// entries for the same id are kept.
			writer = new PrintWriter(new FileWriter(folder + "ExecutedTransactionsLog_" + id + ".log", append));
			writer.println(new Timestamp(System.currentTimeMillis()) + " logging started by " + user);
			writer.flush();
		}
	}

	/** Stops logging (enable=false) and closes the log. */
	public synchronized void enableLogging(boolean enable) throws IOException, ServerArchipelException {
		// enable=true does nothing here.
		if (!enable && writer != null) {
			writer.println(new Timestamp(System.currentTimeMillis()) + " logging stopped");
			writer.close();
			writer = null;
		}
	}

	/** Records an ended transaction when logging is on and the parameters select it. */
	public synchronized void logTransaction(String method, boolean committed, long durationMs) {
		// Skipped when logging is off, when the transaction is shorter than the minimum, or when
		// it committed while only rollbacks are wanted. With a 500 ms minimum, a 300 ms rollback
		// is not logged.
		if (writer == null || durationMs < parameters.getMinimumDurationMs() || committed && parameters.isOnlyRolledBack()) {
			return;
		}
		writer.println(new Timestamp(System.currentTimeMillis()) + " " + Thread.currentThread().getName() + " " + method + " "
				+ (committed ? "COMMIT" : "ROLLBACK") + " " + durationMs + " ms");
		// Flushed after every line so entries survive an abrupt stop.
		writer.flush();
	}
}
