package obvatia.exceptions;

/**
 * Error of an inbound XML web service request; the message is the error code returned to the caller.
 */
public class ABSWebServiceException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ABSWebServiceException() {
		super();
	}

	public ABSWebServiceException(String message) {
		super(message);
	}

	public ABSWebServiceException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	/** @param code the error code, @param message the message, @param detail what it is about */
	public ABSWebServiceException(String code, String message, String detail) {
		super(code, message == null ? detail : message + " " + detail);
	}
}
