package obvatia.exceptions;

import obvatia.bl.POUpdateInfo;

/**
 * The record was changed by another user since it was read; the update info tells who and when.
 */
public class RecordChangedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not checked by either constructor, so it may be null.
	 */
	private final POUpdateInfo poUpdateInfo;

	public RecordChangedException(POUpdateInfo poUpdateInfo) {
		// getOriginalMessage() returns this same fixed text, as the one-argument base constructor
		// copies it.
		super("The record was changed by another user.");
		this.poUpdateInfo = poUpdateInfo;
	}

	/** With a message saying which record was changed. */
	public RecordChangedException(POUpdateInfo poUpdateInfo, String message) {
		super(message);
		this.poUpdateInfo = poUpdateInfo;
	}

	public POUpdateInfo getPOUpdateInfo() {
		return poUpdateInfo;
	}
}
