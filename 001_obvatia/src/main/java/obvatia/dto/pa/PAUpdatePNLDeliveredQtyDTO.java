/*
 * Asks for one packing-note line's delivered quantity to be set to a new value. The quantity is a
 * bare long, stored as given with no range check against any ordered amount.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * A new delivered quantity for a packing-note line.
 */
public class PAUpdatePNLDeliveredQtyDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long packingNoteLineID;
	private long deliveredQty;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public long getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(long deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
