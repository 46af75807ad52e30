/*
 * Ties a container code to a packing note and a route control. Because it extends
 * DTOMobileResponse, the same bean can also be used as a response.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * A container scanned for a packing note.
 */
public class PAContainerTrackingDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long packingNoteID;
	private long routeControlID;
	/**
	 * A String, kept as given, so the format of container codes is left to the code that sets and
	 * reads them.
	 */
	private String containerCode;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getContainerCode() {
		return containerCode;
	}

	public void setContainerCode(String containerCode) {
		this.containerCode = containerCode;
	}
}
