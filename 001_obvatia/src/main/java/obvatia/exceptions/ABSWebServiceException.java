package obvatia.exceptions;

/**
 * Error of an inbound XML web service request; the message is the error code returned to the caller.
 */
public class ABSWebServiceException extends ServerArchipelException {

	/**
	 * Both the code and the message reach the base class; getMessage() returns the code.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null unless the three-argument constructor was used.
	 */
	private String aditionalErrorMessage;

	public ABSWebServiceException() {
		super();
	}

	public ABSWebServiceException(String message) {
		super(message);
	}

	public ABSWebServiceException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	/**
	 * @param code the error code
	 * @param message the message
	 * @param aditionalErrorMessage what the error is about, returned to the caller with the code
	 */
	public ABSWebServiceException(String code, String message, String aditionalErrorMessage) {
		// The code becomes the exception message and the message becomes the original message.
		super(code, message);
		this.aditionalErrorMessage = aditionalErrorMessage;
	}

	public String getAditionalErrorMessage() {
		return aditionalErrorMessage;
	}
}
