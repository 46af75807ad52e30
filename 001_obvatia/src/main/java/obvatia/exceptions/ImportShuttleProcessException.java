package obvatia.exceptions;

/**
 * A line of a shuttle import file could not be processed.
 */
public class ImportShuttleProcessException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ImportShuttleProcessException() {
		super();
	}

	public ImportShuttleProcessException(String message) {
		super(message);
	}

	/**
	 * The message is for the user; originalMessage keeps the technical text it came from.
	 */
	public ImportShuttleProcessException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
