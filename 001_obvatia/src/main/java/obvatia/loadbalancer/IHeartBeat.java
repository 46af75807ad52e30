package obvatia.loadbalancer;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

/**
 * A load balancer's sign of life: which application server sent it, when, and which plant
 * processes it is running.
 */
public interface IHeartBeat extends Serializable {

	/**
	 * Serializable, so implementations' fields must be serializable too, as HeartBeat's are.
	 */
	long getApplicationServerId();

	Timestamp getTime();

	Set<Long> getRunningPlantProcessIds();
}
