/*
 * Describable business object for a flag, carrying a text code, a short flag type and the id of an
 * automatic flag, all stored without checks.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * Flag business object.
 */
public class Flag extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public Flag() {
	}

	public Flag(long id) {
		super(id);
	}

	/**
	 * automaticFlagID is a raw id, not an object reference, and reads 0 until it is set.
	 */
	private long automaticFlagID;
	private short flagType;

	public short getFlagType() {
		return flagType;
	}

	public void setFlagType(short flagType) {
		this.flagType = flagType;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getAutomaticFlagID() {
		return automaticFlagID;
	}

	public void setAutomaticFlagID(long automaticFlagID) {
		this.automaticFlagID = automaticFlagID;
	}

}
