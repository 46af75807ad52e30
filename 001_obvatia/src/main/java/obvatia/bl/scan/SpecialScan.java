package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class SpecialScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SpecialScan() {
	}

	public SpecialScan(long id) {
		super(id);
	}

}
