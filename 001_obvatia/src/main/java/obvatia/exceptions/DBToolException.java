/*
 * Carries a failed tool action's user message and technical message as a checked
 * ServerArchipelException; the three-argument form also records the error code that getErrorCode
 * returns.
 */
package obvatia.exceptions;

/**
 * A database tool action (script, user, export) failed.
 */
public class DBToolException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DBToolException() {
		super();
	}

	public DBToolException(String message) {
		super(message);
	}

	public DBToolException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public DBToolException(String message, String originalMessage, int errorCode) {
		super(message, originalMessage, errorCode);
	}
}
