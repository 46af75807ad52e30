/*
 * Serializable holder of a numeric ID, a code and a plain-text description, built empty, from the
 * code alone, or from all three values; setters overwrite any field without checks.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * An ID with a code and a description.
 */
public class DTOCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private String code;
	private String description;

	public DTOCode() {
	}

	/**
	 * Leaves the ID at 0 and the description null.
	 */
	public DTOCode(String code) {
		this.code = code;
	}

	public DTOCode(long ID, String code, String description) {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
