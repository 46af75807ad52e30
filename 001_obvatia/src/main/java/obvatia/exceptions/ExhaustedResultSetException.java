package obvatia.exceptions;

/**
 * A query returned no (more) rows where one was needed.
 */
public class ExhaustedResultSetException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ExhaustedResultSetException() {
		super();
	}

	public ExhaustedResultSetException(String message) {
		super(message);
	}

	public ExhaustedResultSetException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
