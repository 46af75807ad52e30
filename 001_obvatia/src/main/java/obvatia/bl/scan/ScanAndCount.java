package obvatia.bl.scan;

import obvatia.bl.billing.Stop;

import obvatia.bl.PersistentObject;

public class ScanAndCount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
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
