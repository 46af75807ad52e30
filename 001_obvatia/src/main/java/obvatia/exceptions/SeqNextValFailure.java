package obvatia.exceptions;

/**
 * The next value of a sequence could not be read.
 */
public class SeqNextValFailure extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SeqNextValFailure() {
		super();
	}

	public SeqNextValFailure(String message) {
		super(message);
	}

	public SeqNextValFailure(String message, String originalMessage) {
		// The message is for the user; originalMessage keeps the technical text.
		super(message, originalMessage);
	}
}
