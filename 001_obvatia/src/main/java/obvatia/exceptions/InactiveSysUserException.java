/*
 * A checked ServerArchipelException; the no-argument form leaves both messages null, and the
 * two-argument form keeps the technical text apart from the user message.
 */
package obvatia.exceptions;

/**
 * The system user is inactive.
 */
public class InactiveSysUserException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InactiveSysUserException() {
		super();
	}

	public InactiveSysUserException(String message) {
		super(message);
	}

	public InactiveSysUserException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
