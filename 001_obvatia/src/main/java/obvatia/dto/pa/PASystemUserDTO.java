/*
 * Identifies the user of a packing session by numeric id and display name; the id reads 0 and the
 * name null until set.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * The system user working on the Packing Assistant.
 */
public class PASystemUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long sysUserID;
	private String name;

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
