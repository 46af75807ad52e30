/*
 * Reports back on one scanned code for a packing-note line: the line id, the scanned idCode and a
 * valid flag, on top of DTOMobileResponse's members.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * A pool item scanned for a packing-note line, and whether it was accepted.
 */
public class PAUniqueItemPoolValidationAndProcessingDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long packingNoteLineID;
	private String idCode;
	/**
	 * Starts false, so a response whose flag is never set reads as rejected.
	 */
	private boolean valid;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
