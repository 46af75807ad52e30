/*
 * Snapshot of one application server's state: its id, the moment the object was built and the
 * plant process ids it runs, serializable through IHeartBeat.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * The heartbeat a load balancer answers with.
 */
public class HeartBeat implements IHeartBeat {

	private static final long serialVersionUID = 1L;

	private final long applicationServerId;
	private final Timestamp time = new Timestamp(System.currentTimeMillis());
	private final Set<Long> runningPlantProcessIds;

	public HeartBeat(long applicationServerId, Set<Long> runningPlantProcessIds) {
		this.applicationServerId = applicationServerId;
		// Copies the given set, so later changes by the caller leave this heartbeat unchanged; a
		// null set throws NullPointerException.
		this.runningPlantProcessIds = new HashSet<>(runningPlantProcessIds);
	}

	@Override
	public long getApplicationServerId() {
		return applicationServerId;
	}

	@Override
	public Timestamp getTime() {
		return time;
	}

	@Override
	public Set<Long> getRunningPlantProcessIds() {
		return runningPlantProcessIds;
	}
}
