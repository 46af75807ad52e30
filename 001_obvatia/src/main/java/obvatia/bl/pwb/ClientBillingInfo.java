package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: client billing info.
 */
public class ClientBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		super(id);
	}

}
