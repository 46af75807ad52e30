/*
 * Pairs a RouteStop and a Contract business object with a flag for an enforced template; all three
 * are references and stay null until set.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * The mobile-app access template enforced for a route stop and contract.
 */
public class DTOMobileAccessTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private obvatia.bl.delivery.RouteStop routeStop;
	private obvatia.bl.contract.Contract contract;
	/**
	 * A Boolean, not a boolean, so it has three states: true, false, and null when never set. Code
	 * that unboxes it must handle null.
	 */
	private Boolean enforcedRasaTemplate;

	public obvatia.bl.delivery.RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(obvatia.bl.delivery.RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public obvatia.bl.contract.Contract getContract() {
		return contract;
	}

	public void setContract(obvatia.bl.contract.Contract contract) {
		this.contract = contract;
	}

	public Boolean getEnforcedRasaTemplate() {
		return enforcedRasaTemplate;
	}

	public void setEnforcedRasaTemplate(Boolean enforcedRasaTemplate) {
		this.enforcedRasaTemplate = enforcedRasaTemplate;
	}
}
