/*
 * Identifies one route control for truck loading: its id, the id of its extra info record, the
 * route code and description, the delivery date and the truck id.
 */
package obvatia.dto.tla;

import java.io.Serializable;

/**
 * Basic info of a route control for truck loading.
 */
public class TLARouteInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All ids are primitive longs, so an unset id reads as 0.
	 */
	private long routeControlID;
	private long routeControlExtraInfoID;
	private String routeCode;
	private String routeDescription;
	/**
	 * The delivery date is a primitive long, not a date type, so an unset date reads as 0 and any
	 * conversion is left to the reader.
	 */
	private long deliveryDate;
	private long truckID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getRouteControlExtraInfoID() {
		return routeControlExtraInfoID;
	}

	public void setRouteControlExtraInfoID(long routeControlExtraInfoID) {
		this.routeControlExtraInfoID = routeControlExtraInfoID;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getTruckID() {
		return truckID;
	}

	public void setTruckID(long truckID) {
		this.truckID = truckID;
	}
}
