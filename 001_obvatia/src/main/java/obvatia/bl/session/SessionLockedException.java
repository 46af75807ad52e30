package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown when a session's business unit is to be changed while a process holds the session locked.
 */
public class SessionLockedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown only by Session.setBusinessUnit while the session is locked.
	 */
	public SessionLockedException(String message) {
		super(message);
	}
}
