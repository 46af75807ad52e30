/*
 * A checked ServerArchipelException, unlike the unchecked InvalidWebServiceWorkstationException,
 * so methods throwing this one must declare it or catch it.
 */
package obvatia.exceptions;

/**
 * The workstation is unknown.
 */
public class InvalidWorkstationException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidWorkstationException() {
		super();
	}

	public InvalidWorkstationException(String message) {
		super(message);
	}

	public InvalidWorkstationException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
