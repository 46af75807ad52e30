/*
 * Declares container updates and a lookup on top of IPersistenceDelegate typed to Container. The
 * methods are keyed by container id or by a string primary id.
 */
package obvatia.dal.delivery;

import java.sql.Timestamp;

import obvatia.bl.delivery.Container;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of container.
 */
public interface IPDContainer extends IPersistenceDelegate<Container> {

	public void updatePackingStatus(long containerID, int packingStatus) throws ServerArchipelException;

	public Container getContainerForPAL(String primaryID) throws ServerArchipelException;

	/**
	 * Takes a boxed Long id and a Timestamp, unlike the primitive long in the method below, so
	 * null compiles here.
	 */
	public void updateContainerStay(Long containerID, int stayNr, Timestamp stayChangeDate) throws ServerArchipelException;

	/**
	 * Sets the stay number together with a business unit and has no timestamp parameter.
	 */
	public void updateContainerstayAndBusinessUnit(long containerID, int stayNr, long businessUnitID) throws ServerArchipelException;

}
