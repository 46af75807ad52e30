package obvatia.dal.billing;

import java.util.List;
import obvatia.bl.billing.RouteControlContainer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * The containers carried on route controls (ROUTECONTROLCONTAINER).
 */
@Repository
public class PDRouteControlContainer extends obvatia.dal.garment.MappedPD<RouteControlContainer> implements IPDRouteControlContainer {

	public PDRouteControlContainer() {
		super(RouteControlContainer.class);
	}

	/**
	 * Inserts the row under a new id; the route assistant hands the route control over as the object's
	 * id (it has no other field for it).
	 */
	@Override
	public long create(RouteControlContainer rcc) throws ServerArchipelException {
		// The id comes from the sequence before the insert so it can be returned. rcc.getID() is
		// bound as ROUTECONTROL_ID, not as the row id.
		long id = queryLong("select ROUTECONTROLCONTAINER_SEQ.nextval from dual");
		execute("insert into ROUTECONTROLCONTAINER (ROUTECONTROLCONTAINER_ID, ROUTECONTROL_ID, CONTAINER_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", id, rcc.getID(), rcc.getContainer().getID(), rcc.getStatus(), rcc.getSystemUserID());
		return id;
	}

	/** The containers on the route control. */
	@Override
	public List<RouteControlContainer> getAllRouteControlContainersForMatTransport(long routeControlID) throws ServerArchipelException {
		return query(getSelect() + " where ROUTECONTROL_ID = ? order by ROUTECONTROLCONTAINER_ID", routeControlID);
	}

	@Override
	public void updateRouteControlContainerStatus(long routeControlID, long containerID, int status) throws ServerArchipelException {
		// Every row for this route control and container pair is updated. If none matches, nothing
		// changes and no error is raised.
		execute("update ROUTECONTROLCONTAINER set STATUS = ? where ROUTECONTROL_ID = ? and CONTAINER_ID = ?", status, routeControlID, containerID);
	}

	@Override
	public void removeRouteControlContainerForContainerID(Long containerID) throws ServerArchipelException {
		// Removes the container from every route control, not just one.
		execute("delete from ROUTECONTROLCONTAINER where CONTAINER_ID = ?", containerID);
	}

	/**
	 * The container's row goes onto the route control (the route assistant's "route" id is its route
	 * control's); the number of rows changed.
	 */
	@Override
	public int updateRouteControlContainerRC(Long containerID, Long routeID) throws ServerArchipelException {
		// Every row of the container moves, whatever route control it was on before.
		return execute("update ROUTECONTROLCONTAINER set ROUTECONTROL_ID = ? where CONTAINER_ID = ?", routeID, containerID);
	}

	@Override
	public void updateRouteControlContainerReasonCodeNotConfirmed(Long containerID, Long routeControlID, Long reasonCodeID) throws ServerArchipelException {
		execute("update ROUTECONTROLCONTAINER set REASONCODE_ID = ? where CONTAINER_ID = ? and ROUTECONTROL_ID = ?", reasonCodeID, containerID, routeControlID);
	}

}
