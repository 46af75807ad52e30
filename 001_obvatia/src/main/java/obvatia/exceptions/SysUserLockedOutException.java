package obvatia.exceptions;

/**
 * The system user is locked out after too many failed logins.
 */
public class SysUserLockedOutException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SysUserLockedOutException() {
		super();
	}

	public SysUserLockedOutException(String message) {
		super(message);
	}

	public SysUserLockedOutException(String message, String originalMessage) {
		// The message is for the user; originalMessage keeps the underlying technical text.
		super(message, originalMessage);
	}
}
