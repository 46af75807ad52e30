/*
 * Adds a code string to the described persistent record inherited from PersistentObjectDesc.
 */
package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * Gain lost reason.
 */
public class GainLostReason extends PersistentObjectDesc {

	private String code;

	public GainLostReason() {
	}

	public GainLostReason(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}
}
