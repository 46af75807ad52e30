package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * A packing-note line whose unique items are all short.
 */
public class PAFullyShortUniqueItemDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads 0 until set, so a response without a line cannot be told apart from line ID 0.
	 */
	private long packingNoteLineID;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}
}
