package obvatia.loadbalancer;

import java.io.Serializable;

/**
 * A scheduled plant process as the load balancer sees it.
 */
public interface IPlantProcess extends Serializable {

	/**
	 * Key under which the load balancer tracks, reports and kills the running process.
	 */
	long getID();
}
