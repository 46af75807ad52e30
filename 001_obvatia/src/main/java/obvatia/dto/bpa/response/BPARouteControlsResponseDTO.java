/*
 * Mobile response listing BPARouteControlDTO entries; the list is stored and returned by reference
 * and stays null until the setter is called.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Route controls to pack.
 */
public class BPARouteControlsResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private List<BPARouteControlDTO> routeControls;

	public List<BPARouteControlDTO> getRouteControls() {
		return routeControls;
	}

	public void setRouteControls(List<BPARouteControlDTO> routeControls) {
		this.routeControls = routeControls;
	}
}
