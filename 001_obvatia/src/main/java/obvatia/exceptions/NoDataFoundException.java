/*
 * Built by toServerException for SQL error code 1403; a catch of this type also catches its
 * subclass ExhaustedResultSetException.
 */
package obvatia.exceptions;

/**
 * A required row was not found.
 */
public class NoDataFoundException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public NoDataFoundException() {
		super();
	}

	public NoDataFoundException(String message) {
		super(message);
	}

	public NoDataFoundException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
