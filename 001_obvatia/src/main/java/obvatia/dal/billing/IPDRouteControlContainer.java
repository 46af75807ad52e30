/*
 * Declares the route control container operations that go beyond the generic IPersistenceDelegate
 * ones. They list the containers of a route control, set a container's status or not-confirmed
 * reason code, update a container's route link (returning an int) and remove records by container
 * ID. Each method may throw ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import java.util.List;
import obvatia.bl.billing.RouteControlContainer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the RouteControlContainer records.
 */
public interface IPDRouteControlContainer extends IPersistenceDelegate<RouteControlContainer> {

	public List<RouteControlContainer> getAllRouteControlContainersForMatTransport(long routeControlID) throws ServerArchipelException;

	public void updateRouteControlContainerStatus(long routeControlID, long containerID, int status) throws ServerArchipelException;


	public void removeRouteControlContainerForContainerID(Long containerID) throws ServerArchipelException;

	public int updateRouteControlContainerRC(Long containerID, Long routeID) throws ServerArchipelException;

	public void updateRouteControlContainerReasonCodeNotConfirmed(Long containerID, Long routeControlID, Long reasonCodeID) throws ServerArchipelException;
}
