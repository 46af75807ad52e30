package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Whether the scanned truck is the route control's truck.
 */
public class TLATruckIdentificationResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so an unset response reads as not a valid truck.
	 */
	private boolean validTruck;

	public boolean isValidTruck() {
		return validTruck;
	}

	public void setValidTruck(boolean validTruck) {
		this.validTruck = validTruck;
	}
}
