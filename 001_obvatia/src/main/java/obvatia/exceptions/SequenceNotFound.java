package obvatia.exceptions;

/**
 * A sequence that is needed does not exist.
 */
public class SequenceNotFound extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SequenceNotFound() {
		super();
	}

	public SequenceNotFound(String message) {
		super(message);
	}

	public SequenceNotFound(String message, String originalMessage) {
		// The message is for the user; originalMessage keeps the technical text.
		super(message, originalMessage);
	}
}
