/*
 * Wraps one PAPackingNoteDTO in a mobile response; packingNote stays null if no note was set.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * The packing note found for a scanned number.
 */
public class PAPackingNScanResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private PAPackingNoteDTO packingNote;

	public PAPackingNoteDTO getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PAPackingNoteDTO packingNote) {
		this.packingNote = packingNote;
	}
}
