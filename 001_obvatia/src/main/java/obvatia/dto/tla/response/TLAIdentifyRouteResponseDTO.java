/*
 * Response bean wrapping one TLARouteInfoDTO for the identified route control; the reference is
 * stored as given, so it is null until set.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;
import obvatia.dto.tla.TLARouteInfoDTO;

/**
 * The route control identified for truck loading.
 */
public class TLAIdentifyRouteResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private TLARouteInfoDTO routeInfo;

	public TLARouteInfoDTO getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(TLARouteInfoDTO routeInfo) {
		this.routeInfo = routeInfo;
	}
}
