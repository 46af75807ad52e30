/*
 * Unchecked exception; Session.checkLogin throws it, naming the session id, once the session is
 * logged out or expired.
 */
package obvatia.bl.session;

/**
 * UserDisconnectedException.
 */
public class UserDisconnectedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserDisconnectedException() {
	}

	public UserDisconnectedException(String message) {
		super(message);
	}
}
