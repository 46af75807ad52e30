package obvatia.exceptions;

/**
 * The workstation of a web service call is unknown.
 */
public class InvalidWebServiceWorkstationException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidWebServiceWorkstationException() {
		super();
	}

	public InvalidWebServiceWorkstationException(String message) {
		super(message);
	}

	public InvalidWebServiceWorkstationException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
