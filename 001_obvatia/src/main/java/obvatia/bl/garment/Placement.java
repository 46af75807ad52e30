/*
 * Adds only a code string with plain accessors to the described persistent base. The code is null
 * until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * Placement business object.
 */
public class Placement extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public Placement() {
	}

	public Placement(long id) {
		super(id);
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
