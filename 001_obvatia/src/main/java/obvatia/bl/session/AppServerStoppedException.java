/*
 * Unchecked exception, made with or without a message, so code that throws it needs no throws
 * clause.
 */
package obvatia.bl.session;

/**
 * AppServerStoppedException.
 */
public class AppServerStoppedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppServerStoppedException() {
	}

	public AppServerStoppedException(String message) {
		super(message);
	}
}
