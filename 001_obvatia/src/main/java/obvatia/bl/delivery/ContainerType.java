/*
 * Persistent, described business object that adds one code string to what PersistentObjectDesc
 * supplies; the id constructor hands the id to that base.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObjectDesc;

/**
 * Business object: container type.
 */
public class ContainerType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public ContainerType() {
	}

	public ContainerType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
