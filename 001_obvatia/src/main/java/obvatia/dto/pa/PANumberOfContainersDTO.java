/*
 * Returns a container count for one packing note as a DTOMobileResponse. The int count reads 0
 * until it is set.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * How many containers a packing note fills.
 */
public class PANumberOfContainersDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long packingNoteID;
	/**
	 * An int, so counts above 2147483647 cannot be held.
	 */
	private int numberOfContainers;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}
}
