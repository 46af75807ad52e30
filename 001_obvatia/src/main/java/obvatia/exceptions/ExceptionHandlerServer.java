package obvatia.exceptions;

import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The server's central exception handler. {@link #handle(Throwable)} logs the error to the
 * error log and throws it on as a {@link ServerArchipelException}: SQL errors become the
 * specific exception that callers catch (unique constraint, resource busy, deadlock, no data,
 * no connection). {@link #handleWithLogOnly(Throwable, String)} only logs.
 */
public class ExceptionHandlerServer extends ExceptionHandlerBase {

	private static final Logger ERROR_LOG = Logger.getLogger("obvatia.errorlog");

	/** Oracle error codes the program checks for (SQLException.getErrorCode()). */
	public static final int DUP_VAL_ON_INDEX = 1;
	public static final int PRIMARY_KEY_VIOLATED = 1;
	public static final int TABLE_DOES_NOT_EXISTS = 942;
	/** ORA-00054: resource busy and acquire with NOWAIT specified. */
	public static final int RESOURCE_BUSY_NOWAIT = 54;
	public static final int NO_DATA_FOUND = 1403;
	public static final int INTEGRITY_CONSTRAINT_PARENT = 2291;
	public static final int INTEGRITY_CONSTRAINT_CHILD = 2292;

	/**
	 * Only static members; no instances.
	 */
	private ExceptionHandlerServer() {
	}

	public static Logger getErrorLog() {
		return ERROR_LOG;
	}

	public static void handle(Throwable e) throws ServerArchipelException {
		// Always throws after logging, so code after this call never runs.
		handle(e, null, null, true, true);
	}

	/** @param context the user or process the error happened for, logged with it */
	public static void handle(Throwable e, String context) throws ServerArchipelException {
		handle(e, context, null, true, true);
	}

	/** Logs the error always; throws it on only when <code>throwException</code> is set. */
	public static void handle(Throwable e, boolean throwException) throws ServerArchipelException {
		handle(e, null, null, throwException, true);
	}

	/**
	 * @param context the user or process the error happened for
	 * @param message a message for the user, used as the message of the thrown exception
	 * @param throwException whether the error is thrown on after it is logged
	 * @param writeToLog whether the error is written to the error log
	 */
	public static void handle(Throwable e, String context, String message, boolean throwException, boolean writeToLog)
			throws ServerArchipelException {
		if (writeToLog) {
			// A null message with no exception text logs "null"; e itself must not be null.
			ERROR_LOG.error((context == null ? "" : context + ": ") + (message == null ? String.valueOf(e.getMessage()) : message), e);
		}
		if (throwException) {
			throw toServerException(e, message);
		}
	}

	public static void handleWithLogOnly(Throwable e, String message) {
		ERROR_LOG.error(message, e);
	}

	public static void handleWithDialog(Throwable e, String message) {
		// Only logs, exactly as handleWithLogOnly; nothing is shown.
		handleWithLogOnly(e, message);
	}

	public static void addToLog(String message) {
		// Logged at ERROR level, unlike addToLogOnly(String), which logs at INFO.
		ERROR_LOG.error(message);
	}

	/** @param level 1 debug, 2 info, 3 warning, higher error */
	public static void addToLog(String message, int level) {
		// Level 0 or below gives DEBUG; 5 or above gives ERROR.
		ERROR_LOG.log(level <= 1 ? Level.DEBUG : level == 2 ? Level.INFO : level == 3 ? Level.WARN : Level.ERROR, message);
	}

	/** @param isError whether the message reports an error (else it is logged as information) */
	public static void addToLog(String message, boolean isError) {
		// Maps true to 4 (ERROR) and false to 2 (INFO).
		addToLog(message, isError ? 4 : 2);
	}

	/**
	 * @param withTimestamp whether the current time goes before the message
	 * @param level as for {@link #addToLog(String, int)}
	 * @param toConsole whether the message is also printed on the console
	 */
	public static void addToLog(String message, boolean withTimestamp, int level, boolean toConsole) {
		// The same text, timestamp included, goes to both the log and the console.
		String text = withTimestamp ? new java.sql.Timestamp(System.currentTimeMillis()) + " " + message : message;
		addToLog(text, level);
		if (toConsole) {
			System.out.println(text);
		}
	}

	public static void addToLogOnly(String message) {
		ERROR_LOG.info(message);
	}

	/** @param level as for {@link #addToLog(String, int)} */
	public static void addToLogOnly(String message, int level) {
		addToLog(message, level);
	}

	public static void displayTimeAndMemory(boolean gc, String prefix) {
		if (gc) {
			// The optional gc makes "used" closer to live data before it is measured.
			System.gc();
		}
		Runtime rt = Runtime.getRuntime();
		// Integer division truncates: 1,572,864 used bytes show as 1 MB.
		ERROR_LOG.info(prefix + new java.sql.Timestamp(System.currentTimeMillis()) + " used memory "
				+ (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024 + " MB of " + rt.maxMemory() / 1024 / 1024 + " MB");
	}

	/** The exception that the server throws for e: e itself when it already is one, else the mapped one. */
	static ServerArchipelException toServerException(Throwable e, String message) {
		// With a message, even a ServerArchipelException is rewrapped as a plain one carrying that
		// message, so its subtype is lost.
		if (e instanceof ServerArchipelException && message == null) {
			return (ServerArchipelException) e;
		}
		// The user text falls back from message to getMessage() to toString(), so it is never
		// null.
		String text = message != null ? message : e.getMessage() != null ? e.getMessage() : e.toString();
		String original = e.getMessage();
		if (e instanceof SQLException) {
			SQLException sqle = (SQLException) e;
			int code = sqle.getErrorCode();
			String state = sqle.getSQLState() == null ? "" : sqle.getSQLState();
			// Oracle error codes first, then the SQL states and codes of the H2 stand-in
			if (code == 1 || state.equals("23505")) {
				return new UniqueConstrainedException(text, original);
			}
			if (code == 54 || code == 30006 || code == 50200 || state.equals("HYT00")) {
				return new ResourceBusyException(text, original);
			}
			if (code == 60 || state.equals("40001")) {
				return new DeadlockException(text, original);
			}
			if (code == 1403) {
				return new NoDataFoundException(text, original);
			}
			// SQL state class "08" covers connection exceptions.
			if (code == 17002 || code == 17008 || state.startsWith("08")) {
				return new NoDatabaseConnectionException(text, original);
			}
			// An unmapped SQL error keeps its vendor code in getErrorCode().
			return new ServerArchipelException(text, original, code);
		}
		ServerArchipelException sae = new ServerArchipelException(text, original);
		sae.initCause(e);
		return sae;
	}
}
