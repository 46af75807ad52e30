package obvatia.exceptions;

/**
 * The database row is locked by another transaction (resource busy, nowait).
 */
public class ResourceBusyException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ResourceBusyException() {
		super();
	}

	public ResourceBusyException(String message) {
		super(message);
	}

	public ResourceBusyException(String message, String originalMessage) {
		// ExceptionHandlerServer creates this for codes 54, 30006, 50200 or state HYT00.
		super(message, originalMessage);
	}
}
