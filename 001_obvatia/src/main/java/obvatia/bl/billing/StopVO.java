/*
 * Serializable carrier of a single stop ID with no link to a Stop object; the ID is 0 until set.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Data transfer object: StopVO.
 */
public class StopVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long stopID;

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

}
