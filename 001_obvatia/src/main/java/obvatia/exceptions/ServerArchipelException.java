package obvatia.exceptions;

/**
 * The checked exception of the application server: a message for the user, the original
 * (technical) message it came from and, where known, an error code.
 */
public class ServerArchipelException extends Exception {

	private static final long serialVersionUID = 1L;

	private String originalMessage;
	/**
	 * Zero unless the three-argument constructor set it.
	 */
	private int errorCode;

	public ServerArchipelException() {
		super();
	}

	public ServerArchipelException(String message) {
		super(message);
		// Without a separate original, the message doubles as it, so getOriginalMessage() equals
		// getMessage().
		this.originalMessage = message;
	}

	public ServerArchipelException(String message, String originalMessage) {
		super(message);
		this.originalMessage = originalMessage;
	}

	public ServerArchipelException(String message, String originalMessage, int errorCode) {
		// The two-argument constructor runs first, then the code is added.
		this(message, originalMessage);
		this.errorCode = errorCode;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
