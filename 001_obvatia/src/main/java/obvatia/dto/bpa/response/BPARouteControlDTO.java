/*
 * Serializable entry in a list of route controls, with the control id, route code, delivery date
 * and packing status code.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * A route control as listed on the Bulk Packing Assistant.
 */
public class BPARouteControlDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private String routeCode;
	/**
	 * The delivery date is a primitive long rather than a date object, so an unset value reads 0,
	 * never null.
	 */
	private long deliveryDate;
	private int packingStatus;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}
}
