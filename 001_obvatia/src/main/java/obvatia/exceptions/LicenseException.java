/*
 * InvalidLicenseException and the other licence errors extend ServerArchipelException directly, so
 * catching this type does not catch them.
 */
package obvatia.exceptions;

/**
 * The licence does not allow the action.
 */
public class LicenseException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public LicenseException() {
		super();
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
