package obvatia.exceptions;

/**
 * The workstation of a web service call is unknown (unchecked: thrown from lookups that declare no exception).
 */
public class InvalidWebServiceWorkstationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidWebServiceWorkstationException() {
		super();
	}

	public InvalidWebServiceWorkstationException(String message) {
		super(message);
	}

	public InvalidWebServiceWorkstationException(String message, String originalMessage) {
		// Both texts are joined into one: "Unknown" and "ws7" give "Unknown: ws7"; a null original
		// adds nothing.
		super(message + (originalMessage == null ? "" : ": " + originalMessage));
	}
}
