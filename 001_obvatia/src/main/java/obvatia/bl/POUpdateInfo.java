package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Who changed a row last (SYSTEMUSER_ID) and when (TIMESTAMP).
 */
public class POUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long systemUserID;
	private final Timestamp timestamp;

	public POUpdateInfo(long systemUserID, Timestamp timestamp) {
		this.systemUserID = systemUserID;
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	/** True when both name the same user and the same moment. */
	public boolean sameAs(long otherUserID, Timestamp otherTimestamp) {
		// Two null timestamps count as the same. Timestamp.equals also compares nanoseconds, so a
		// value cut to milliseconds does not match.
		return systemUserID == otherUserID
				&& (timestamp == null ? otherTimestamp == null : timestamp.equals(otherTimestamp));
	}
}
