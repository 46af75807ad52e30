package obvatia.exceptions;

/**
 * The password must be changed; the reason code tells why (e.g. 7 forced change, 8 expired).
 */
public class ChangePasswordException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final int reason;
	/**
	 * Zero unless set; the getter is documented only for reason 1.
	 */
	private int numberOfExpirationDays;

	public ChangePasswordException(int reason) {
		// The reason goes into the message; reason 8 gives "Password change required (8)".
		super("Password change required (" + reason + ")");
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	/** Days until the password expires (reason 1: expiry warning). */
	public int getNumberOfExpirationDays() {
		return numberOfExpirationDays;
	}

	public void setNumberOfExpirationDays(int numberOfExpirationDays) {
		this.numberOfExpirationDays = numberOfExpirationDays;
	}
}
