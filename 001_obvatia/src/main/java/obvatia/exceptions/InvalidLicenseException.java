package obvatia.exceptions;

/**
 * The licence file or its contents are not valid.
 */
public class InvalidLicenseException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidLicenseException() {
		super();
	}

	public InvalidLicenseException(String message) {
		super(message);
	}

	/**
	 * The message is for the user; originalMessage keeps the underlying technical text.
	 */
	public InvalidLicenseException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
