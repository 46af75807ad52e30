/*
 * ExceptionHandlerServer.toServerException builds this for an SQLException with error code 60 or
 * SQL state 40001, keeping the driver's message as the original message.
 */
package obvatia.exceptions;

/**
 * The database detected a deadlock between transactions.
 */
public class DeadlockException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DeadlockException() {
		super();
	}

	public DeadlockException(String message) {
		super(message);
	}

	public DeadlockException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
