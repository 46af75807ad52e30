/*
 * A checked ServerArchipelException, separate from ResourceBusyException, which toServerException
 * builds for database lock errors rather than this one.
 */
package obvatia.exceptions;

/**
 * The stock room is locked by another user.
 */
public class StockRoomLockedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public StockRoomLockedException() {
		super();
	}

	public StockRoomLockedException(String message) {
		super(message);
	}

	public StockRoomLockedException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
