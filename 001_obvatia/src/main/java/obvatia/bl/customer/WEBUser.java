package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * W e b user.
 */
public class WEBUser extends PersistentObject {

	public WEBUser() {
	}

	public WEBUser(long id) {
		super(id);
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2550
	public int validateEmail(String p0, String p1) {
		return 0;
	}
}
