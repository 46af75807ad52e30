/*
 * A checked ServerArchipelException with a user message and an optional technical one; the
 * one-argument constructor stores its message as the original message too.
 */
package obvatia.exceptions;

/**
 * The licence file was already stored.
 */
public class DuplicateLicenseException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DuplicateLicenseException() {
		super();
	}

	public DuplicateLicenseException(String message) {
		super(message);
	}

	public DuplicateLicenseException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
