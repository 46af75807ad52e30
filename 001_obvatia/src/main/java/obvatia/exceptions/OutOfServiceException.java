/*
 * A checked ServerArchipelException; the two-argument constructor shows the first text to the user
 * and keeps the second as the original message.
 */
package obvatia.exceptions;

/**
 * The product size is out of service.
 */
public class OutOfServiceException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public OutOfServiceException() {
		super();
	}

	public OutOfServiceException(String message) {
		super(message);
	}

	public OutOfServiceException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
