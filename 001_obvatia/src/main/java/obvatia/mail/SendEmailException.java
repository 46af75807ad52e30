/*
 * Checked failure of an e-mail send, carrying a readable message.
 */
package obvatia.mail;

/**
 * SendEmailException.
 */
public class SendEmailException extends Exception {

	private static final long serialVersionUID = 1L;

	public SendEmailException() {
	}

	public SendEmailException(String message) {
		super(message);
	}
}
