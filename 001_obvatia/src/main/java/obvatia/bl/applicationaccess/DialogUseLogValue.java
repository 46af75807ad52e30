package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An open dialog use: the id of its DIALOGUSELOG row and when it was opened.
 */
public class DialogUseLogValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final Timestamp openTimestamp;

	/**
	 * Immutable. The row ID is what finds the open use's DIALOGUSELOG row again.
	 */
	public DialogUseLogValue(long id, Timestamp openTimestamp) {
		this.id = id;
		this.openTimestamp = openTimestamp;
	}

	public long getID() {
		return id;
	}

	public Timestamp getOpenTimestamp() {
		return openTimestamp;
	}
}
