package obvatia.exceptions;

/**
 * A warning for the user; the action may go on after the user confirms.
 */
public class WarningException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public WarningException() {
		super();
	}

	public WarningException(String message) {
		super(message);
	}

	public WarningException(String message, String originalMessage) {
		// The message is for the user; originalMessage keeps the underlying technical text.
		super(message, originalMessage);
	}
}
