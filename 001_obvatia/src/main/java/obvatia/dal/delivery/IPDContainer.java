package obvatia.dal.delivery;

import java.sql.Timestamp;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.Container;

/**
 * IPDContainer.
 */
public interface IPDContainer extends IPersistenceDelegate<Container> {

	// generated-members

	public void updatePackingStatus(long value, int value2) throws ServerArchipelException;

	public Container getContainerForPAL(String text) throws ServerArchipelException;

	public void updateContainerStay(Long value, int value2, Timestamp timestamp) throws ServerArchipelException;

	public void updateContainerstayAndBusinessUnit(long value, int value2, long value3) throws ServerArchipelException;

}
