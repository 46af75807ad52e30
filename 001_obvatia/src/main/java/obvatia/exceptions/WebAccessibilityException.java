/*
 * A checked ServerArchipelException carrying a user message and, when given, a separate original
 * message; no error code is set.
 */
package obvatia.exceptions;

/**
 * An outside web service could not be reached.
 */
public class WebAccessibilityException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public WebAccessibilityException() {
		super();
	}

	public WebAccessibilityException(String message) {
		super(message);
	}

	public WebAccessibilityException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
