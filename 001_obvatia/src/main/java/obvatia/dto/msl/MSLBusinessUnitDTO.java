/*
 * Lists a business unit by numeric ID, code and description, with plain accessors.
 */
package obvatia.dto.msl;

import java.io.Serializable;

/**
 * A business unit as listed on the mobile stock app.
 */
public class MSLBusinessUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Named in capitals, so bean introspection keeps getID and setID as the property "ID", not
	 * "iD".
	 */
	private long ID;
	private String code;
	private String description;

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
