package obvatia.util;


/**
 * Thrown when the user cancelled a long process through its progress listener.
 */
public class ProcessCancelledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it can pass through methods without a throws clause.
	 */
	public ProcessCancelledException(String message) {
		super(message);
	}
}
