package obvatia.exceptions;

/**
 * Thrown inside a transaction to have it rolled back; the message tells why.
 */
public class TransactionShouldNotBeCommittedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public TransactionShouldNotBeCommittedException() {
		super();
	}

	public TransactionShouldNotBeCommittedException(String message) {
		super(message);
	}

	public TransactionShouldNotBeCommittedException(String message, String originalMessage) {
		// The message for the user; throwing either constructor's exception inside the transaction
		// is what matters.
		super(message, originalMessage);
	}
}
