package obvatia.dto.ra;

import obvatia.dto.DTOMobileResponse;

/**
 * Result of loading a mat carry unit as extra unit.
 */
public class LoadMCUAsExtraUnitResponse extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a primitive, so a response built without setting it carries 0.
	 */
	private long containerID;

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}
}
