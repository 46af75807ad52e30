package obvatia.bl.billing;

/**
 * Raised when the client of an invoice cannot be found.
 */
public class ClientNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * It extends Exception, so it is checked and callers must catch or declare it.
	 */
	public ClientNotFoundException(String message) {
		super(message);
	}

}
