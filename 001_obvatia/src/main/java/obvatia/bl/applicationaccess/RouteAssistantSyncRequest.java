/*
 * Carries one sync request for a route control, with three timestamps for when it was created,
 * sent and synced; it only stores these values, and each may be null until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.billing.RouteControl;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * RouteAssistantSyncRequest.
 */
public class RouteAssistantSyncRequest extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Timestamp creationTimestamp;
	private RouteControl routeControl;
	private Timestamp sentTimestamp;
	private Timestamp syncTimestamp;

	public RouteAssistantSyncRequest() {
	}

	/**
	 * Sets only the id through the inherited setter; the route control and every timestamp stay
	 * null.
	 */
	public RouteAssistantSyncRequest(long id) {
		setID(id);
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Timestamp getSentTimestamp() {
		return sentTimestamp;
	}

	public void setSentTimestamp(Timestamp sentTimestamp) {
		this.sentTimestamp = sentTimestamp;
	}

	public Timestamp getSyncTimestamp() {
		return syncTimestamp;
	}

	public void setSyncTimestamp(Timestamp syncTimestamp) {
		this.syncTimestamp = syncTimestamp;
	}
}
