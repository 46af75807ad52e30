package obvatia.exceptions;

/**
 * The client version does not match the server version.
 */
public class InvalidVersionException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidVersionException() {
		super();
	}

	public InvalidVersionException(String message) {
		super(message);
	}

	/**
	 * The message is for the user; originalMessage keeps the underlying technical text.
	 */
	public InvalidVersionException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
