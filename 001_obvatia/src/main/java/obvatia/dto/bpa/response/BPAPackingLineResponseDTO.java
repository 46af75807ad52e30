/*
 * Abstract mobile response shared by the packing answers that extend it, carrying a packing note
 * line id with its ordered and packed counts; it adds only plain getters and setters to
 * DTOMobileResponse.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Bulk Packing Assistant answer: the packing line as it now stands.
 */
public abstract class BPAPackingLineResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long packingNoteLineID;
	private int ordered;
	private int packed;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public int getOrdered() {
		return ordered;
	}

	public void setOrdered(int ordered) {
		this.ordered = ordered;
	}

	public int getPacked() {
		return packed;
	}

	public void setPacked(int packed) {
		this.packed = packed;
	}
}
