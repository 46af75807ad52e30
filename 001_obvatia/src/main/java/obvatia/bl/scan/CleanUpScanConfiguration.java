package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class CleanUpScanConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CleanUpScanConfiguration() {
	}

	public CleanUpScanConfiguration(long id) {
		super(id);
	}

}
