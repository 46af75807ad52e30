/*
 * Response bean holding one boolean, merged, for the container merge; its default is false until
 * set.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Result of merging containers.
 */
public class TLAMergeContainersResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private boolean merged;

	public boolean isMerged() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}
}
