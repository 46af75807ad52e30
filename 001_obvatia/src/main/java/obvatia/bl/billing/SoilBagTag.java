/*
 * Persistent record of one soil bag tag: a tag number, the SoilTicket it is tied to and an integer
 * status. Each setter stores its value as given.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object SoilBagTag.
 */
public class SoilBagTag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SoilBagTag() {
	}

	public SoilBagTag(long id) {
		setID(id);
	}

	/**
	 * Held as a long, so tag numbers beyond the int range fit.
	 */
	private long soilBagTagNumber;
	private SoilTicket soilTicket;
	/**
	 * No set of allowed values is enforced here, so any int is accepted.
	 */
	private int status;

	public long getSoilBagTagNumber() {
		return soilBagTagNumber;
	}

	public void setSoilBagTagNumber(long soilBagTagNumber) {
		this.soilBagTagNumber = soilBagTagNumber;
	}

	public SoilTicket getSoilTicket() {
		return soilTicket;
	}

	public void setSoilTicket(SoilTicket soilTicket) {
		this.soilTicket = soilTicket;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
