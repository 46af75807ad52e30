/*
 * Request bean pairing a route control ID with the raw barcode string read from a truck; the
 * barcode is kept exactly as set, with no trimming or parsing here.
 */
package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * A truck barcode scanned for a route control.
 */
public class TLATruckIdentificationRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private String truckBarcode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getTruckBarcode() {
		return truckBarcode;
	}

	public void setTruckBarcode(String truckBarcode) {
		this.truckBarcode = truckBarcode;
	}
}
