/*
 * Mobile response to a login with the system user id and name; an unset id reads 0 and an unset
 * name reads null.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Answer to a Bulk Packing Assistant login.
 */
public class BPASystemUserResponseDTO extends DTOMobileResponse {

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
