/*
 * Response bean holding one boolean, processed, for booking a scanned ID code; it reads false
 * unless explicitly set true.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Result of booking a loaded ID code.
 */
public class TLAProcessScanResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private boolean processed;

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}
}
