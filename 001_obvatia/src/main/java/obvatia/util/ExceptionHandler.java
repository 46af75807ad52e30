package obvatia.util;

import org.apache.log4j.Logger;

import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;

/**
 * Exception handler for utility and import code that goes on after an error: it writes the
 * error to the error log ({@link ExceptionHandlerServer#getErrorLog()}) and does not throw.
 */
public class ExceptionHandler extends ExceptionHandlerBase {

	/**
	 * Only static methods; no instances.
	 */
	private ExceptionHandler() {
	}

	public static void handle(Throwable e) {
		// The exception's own message, which can be null, is the log message.
		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
	}

	public static void handleWithLogOnly(Throwable e, String message) {
		ExceptionHandlerServer.handleWithLogOnly(e, message);
	}

	public static Logger getErrorLog() {
		return ExceptionHandlerServer.getErrorLog();
	}

	/** The file name of a log in the log folder, e.g. ("", "ServerErrorLog") gives "ServerErrorLog.log". */
	public static String getFileName(String prefix, String baseName) {
		// The prefix is joined directly: ("Test_", "ServerErrorLog") gives
		// "Test_ServerErrorLog.log".
		return prefix + baseName + ".log";
	}
}
