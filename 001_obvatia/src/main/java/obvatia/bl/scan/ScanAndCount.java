/*
 * Persistent object tying a scan-and-count record to one billing stop through plain accessors; the
 * stop stays null until it is set.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;

/**
 * Business object: scan and count.
 */
public class ScanAndCount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Stop stop;

	public ScanAndCount() {
	}

	public ScanAndCount(long id) {
		super(id);
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

}
