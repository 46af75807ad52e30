/*
 * Describes one route control for listing: its own id, the route it belongs to, the route's code
 * and a delivery date.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * A route control as listed on the Packing Assistant.
 */
public class PARouteControlDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private long routeID;
	private String routeCode;
	/**
	 * The date travels as a long, not a date object, so both ends must agree on its unit; it reads
	 * 0 until set.
	 */
	private long deliveryDate;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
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
}
