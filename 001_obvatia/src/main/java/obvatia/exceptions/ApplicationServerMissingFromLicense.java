package obvatia.exceptions;

/**
 * The hardware key of this application server is not in the licence.
 */
public class ApplicationServerMissingFromLicense extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ApplicationServerMissingFromLicense() {
		super();
	}

	/**
	 * The single message serves as user message and original message alike.
	 */
	public ApplicationServerMissingFromLicense(String message) {
		super(message);
	}

	public ApplicationServerMissingFromLicense(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
