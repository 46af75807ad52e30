/*
 * Response bean reporting through one boolean whether truck loading finished; the flag is false
 * until setFinished(true) is called.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Result of finishing truck loading.
 */
public class TLAFinishTruckLoadingResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private boolean finished;

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
