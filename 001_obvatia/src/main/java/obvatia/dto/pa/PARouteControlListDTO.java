/*
 * Returns, for one route, its list of route controls together with a count of days in advance,
 * layered on DTOMobileResponse's members.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * The route controls of a route that can be packed.
 */
public class PARouteControlListDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long routeID;
	private long exportedDaysInAdvance;
	/**
	 * Null until setRouteControls runs; the setter keeps the caller's list itself, so later
	 * changes to that list show through the getter.
	 */
	private List<PARouteControlDTO> routeControls;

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

	public List<PARouteControlDTO> getRouteControls() {
		return routeControls;
	}

	public void setRouteControls(List<PARouteControlDTO> routeControls) {
		this.routeControls = routeControls;
	}
}
