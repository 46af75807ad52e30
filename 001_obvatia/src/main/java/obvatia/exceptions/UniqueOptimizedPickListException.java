/*
 * A checked ServerArchipelException; with one message the original message equals it, with two the
 * second is kept as the technical text.
 */
package obvatia.exceptions;

/**
 * Another optimized pick list is already in progress.
 */
public class UniqueOptimizedPickListException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public UniqueOptimizedPickListException() {
		super();
	}

	public UniqueOptimizedPickListException(String message) {
		super(message);
	}

	public UniqueOptimizedPickListException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
