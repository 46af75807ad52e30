/*
 * Carries a single packing note number as a String, so its format is left to whoever sets and
 * reads it.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * A packing-note number scanned on the Packing Assistant.
 */
public class PAPackingNScanRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String packingNoteNumber;

	public String getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(String packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}
}
