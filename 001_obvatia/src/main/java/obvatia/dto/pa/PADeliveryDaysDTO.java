/*
 * Lists the delivery days of one route together with a days-in-advance value, as a
 * DTOMobileResponse.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * The delivery days (dates as longs) a route can be packed for.
 */
public class PADeliveryDaysDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long routeID;
	/**
	 * A long that defaults to 0, so an unset value reads as no days in advance.
	 */
	private long exportedDaysInAdvance;
	/**
	 * The list reference is stored as given and stays null until setDeliveryDays is called.
	 */
	private List<Long> deliveryDays;

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public long getExportedDaysInAdvance() {
		return exportedDaysInAdvance;
	}

	public void setExportedDaysInAdvance(long exportedDaysInAdvance) {
		this.exportedDaysInAdvance = exportedDaysInAdvance;
	}

	public List<Long> getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(List<Long> deliveryDays) {
		this.deliveryDays = deliveryDays;
	}
}
