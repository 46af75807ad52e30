/*
 * A persisted national account whose code this class only writes, through setCode.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * National account.
 */
public class NationalAccount extends PersistentObject {

	private String code;

	public NationalAccount() {
	}

	public NationalAccount(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}
}
