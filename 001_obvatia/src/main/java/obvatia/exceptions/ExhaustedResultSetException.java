package obvatia.exceptions;

/**
 * A query returned no (more) rows where one was needed: a kind of no data found (callers of a
 * lookup by code catch either).
 */
public class ExhaustedResultSetException extends NoDataFoundException {

	/**
	 * Put its catch before one for NoDataFoundException, or the compiler rejects it as
	 * unreachable.
	 */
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
