package obvatia.dto.ra;

import java.io.Serializable;

/**
 * The mobile-app access template enforced for a route stop and contract.
 */
public class DTOMobileAccessTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeStop;
	private long contract;
	private long enforcedRasaTemplate;

	public long getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(long routeStop) {
		this.routeStop = routeStop;
	}

	public long getContract() {
		return contract;
	}

	public void setContract(long contract) {
		this.contract = contract;
	}

	public long getEnforcedRasaTemplate() {
		return enforcedRasaTemplate;
	}

	public void setEnforcedRasaTemplate(long enforcedRasaTemplate) {
		this.enforcedRasaTemplate = enforcedRasaTemplate;
	}
}
