/*
 * toServerException builds this for an SQLException with error code 17002 or 17008, or any SQL
 * state starting with "08".
 */
package obvatia.exceptions;

/**
 * The database connection is not available.
 */
public class NoDatabaseConnectionException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public NoDatabaseConnectionException() {
		super();
	}

	public NoDatabaseConnectionException(String message) {
		super(message);
	}

	public NoDatabaseConnectionException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
