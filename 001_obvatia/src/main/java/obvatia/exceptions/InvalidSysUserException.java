/*
 * A checked ServerArchipelException whose constructors only pass messages up; given one message,
 * getOriginalMessage returns that same text, and getErrorCode stays zero.
 */
package obvatia.exceptions;

/**
 * Unknown system user or wrong password.
 */
public class InvalidSysUserException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidSysUserException() {
		super();
	}

	public InvalidSysUserException(String message) {
		super(message);
	}

	public InvalidSysUserException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
