package obvatia.exceptions;

/**
 * Error of a mobile web service call; its message is the error code returned to the app
 * ("1000" server not found, "999" other, "ERR_LOGIN_..." login errors).
 */
public class WebServicesException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebServicesException(String errorCode) {
		super(errorCode);
	}

	/**
	 * The code is the message itself; there is no separate code field.
	 */
	public String getErrorCode() {
		return getMessage();
	}
}
