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

	/** The containers on the route control. */
	@Override
	public List<RouteControlContainer> getAllRouteControlContainersForMatTransport(long routeControlID) throws ServerArchipelException {
		return query(getSelect() + " where ROUTECONTROL_ID = ? order by ROUTECONTROLCONTAINER_ID", routeControlID);
	}

	@Override
	public void updateRouteControlContainerStatus(long routeControlID, long containerID, int status) throws ServerArchipelException {
		execute("update ROUTECONTROLCONTAINER set STATUS = ? where ROUTECONTROL_ID = ? and CONTAINER_ID = ?", status, routeControlID, containerID);
	}

	@Override
	public void removeRouteControlContainerForContainerID(Long containerID) throws ServerArchipelException {
		execute("delete from ROUTECONTROLCONTAINER where CONTAINER_ID = ?", containerID);
	}

	/** The container goes onto the route's latest route control; the number of rows changed. */
	@Override
	public int updateRouteControlContainerRC(Long containerID, Long routeID) throws ServerArchipelException {
		return execute("update ROUTECONTROLCONTAINER set ROUTECONTROL_ID = (select max(ROUTECONTROL_ID) from ROUTECONTROL where ROUTE_ID = ?) where CONTAINER_ID = ?",
				routeID, containerID);
	}

	@Override
	public void updateRouteControlContainerReasonCodeNotConfirmed(Long routeControlContainerID, Long routeControlID, Long reasonCodeID) throws ServerArchipelException {
		execute("update ROUTECONTROLCONTAINER set REASONCODE_ID = ? where ROUTECONTROLCONTAINER_ID = ? and ROUTECONTROL_ID = ?", reasonCodeID, routeControlContainerID,
				routeControlID);
	}

}
