/*
 * Request bean pairing a route control ID with one scanned ID code to book as loaded; the code is
 * null and the ID 0 until set.
 */
package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * An ID code to book as loaded.
 */
public class TLAProcessScanRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private String idCode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
