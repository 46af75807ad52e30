/*
 * Response bean holding one boolean, marked, for the ready-for-transfer step; it reads false
 * unless setMarked(true) was called.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Result of marking ready for transfer.
 */
public class TLAMarkReadyForTransferResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private boolean marked;

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}
}
