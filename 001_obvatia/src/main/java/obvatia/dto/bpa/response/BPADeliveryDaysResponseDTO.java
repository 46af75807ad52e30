/*
 * Mobile response with a list of boxed Long delivery days; the list is kept by reference and its
 * elements may be null.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Delivery days (dates as longs) to pack for.
 */
public class BPADeliveryDaysResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private List<Long> deliveryDays;

	public List<Long> getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(List<Long> deliveryDays) {
		this.deliveryDays = deliveryDays;
	}
}
