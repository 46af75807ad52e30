package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * Raised by a scan that cannot be booked as asked: the item has the wrong type, the arguments do
 * not fit it, or the server was switched while scanning.
 */
public class ScanException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; no cause can be attached through this constructor.
	 */
	public ScanException(String message) {
		super(message);
	}
}
