/*
 * Request bean naming a route control by ID plus two container codes, source and target, for a
 * merge during loading; the codes are plain strings and nothing here checks them.
 */
package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * Two containers to merge while loading.
 */
public class TLAMergeContainersRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	/**
	 * Source and target are separate fields, so swapping the two setter calls reverses which
	 * container is which; equal codes are not rejected here.
	 */
	private String sourceContainerCode;
	private String targetContainerCode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getSourceContainerCode() {
		return sourceContainerCode;
	}

	public void setSourceContainerCode(String sourceContainerCode) {
		this.sourceContainerCode = sourceContainerCode;
	}

	public String getTargetContainerCode() {
		return targetContainerCode;
	}

	public void setTargetContainerCode(String targetContainerCode) {
		this.targetContainerCode = targetContainerCode;
	}
}
