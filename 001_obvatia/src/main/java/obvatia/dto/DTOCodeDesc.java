/*
 * Serializable holder of a numeric ID, a code and a DescriptionObject description, built empty or
 * from all three values at once.
 */
package obvatia.dto;

import obvatia.bl.DescriptionObject;

import java.io.Serializable;

/**
 * An ID with a code and a multi-language description.
 */
public class DTOCodeDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private String code;
	/**
	 * Held by reference: the getter returns this same object, so changes made to it through the
	 * getter show up in this holder too.
	 */
	private DescriptionObject description;

	public DTOCodeDesc() {
	}

	public DTOCodeDesc(long ID, String code, DescriptionObject description) {
		this.ID = ID;
		this.code = code;
		this.description = description;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public DescriptionObject getDescription() {
		return description;
	}

	public void setDescription(DescriptionObject description) {
		this.description = description;
	}
}
