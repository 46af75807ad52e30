/*
 * toServerException builds this for error code 1 (the value of DUP_VAL_ON_INDEX and
 * PRIMARY_KEY_VIOLATED) or SQL state 23505.
 */
package obvatia.exceptions;

/**
 * An insert or update violated a unique constraint.
 */
public class UniqueConstrainedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public UniqueConstrainedException() {
		super();
	}

	public UniqueConstrainedException(String message) {
		super(message);
	}

	public UniqueConstrainedException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
