/*
 * Persistent type holding only the identity from PersistentObject, built empty or from an id.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: clean up scan configuration.
 */
public class CleanUpScanConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CleanUpScanConfiguration() {
	}

	public CleanUpScanConfiguration(long id) {
		super(id);
	}

}
