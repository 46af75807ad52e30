/*
 * A checked ServerArchipelException with the usual three constructors; none sets an error code, so
 * getErrorCode returns zero for every instance.
 */
package obvatia.exceptions;

/**
 * The system user is already logged in elsewhere.
 */
public class SysUserAlreadyLoggedInException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SysUserAlreadyLoggedInException() {
		super();
	}

	public SysUserAlreadyLoggedInException(String message) {
		super(message);
	}

	public SysUserAlreadyLoggedInException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
