/*
 * Response bean carrying one TLARouteInfoDTO, the same payload type the identify-route response
 * uses; the reference stays null until setRouteInfo is called.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;
import obvatia.dto.tla.TLARouteInfoDTO;

/**
 * The truck-loading info of a route control.
 */
public class TLARouteInfoResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private TLARouteInfoDTO routeInfo;

	public TLARouteInfoDTO getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(TLARouteInfoDTO routeInfo) {
		this.routeInfo = routeInfo;
	}
}
