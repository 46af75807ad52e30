package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * A safety check that a driver performs on a truck before a route.
 */
public class SafetyCheck extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public SafetyCheck() {
	}

	/**
	 * Sets only the ID; the description is left for the caller to fill.
	 */
	public SafetyCheck(long id) {
		setID(id);
	}
}
