package obvatia.dal.delivery;

import java.sql.Timestamp;

import obvatia.bl.delivery.Container;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of container.
 */
public interface IPDContainer extends IPersistenceDelegate<Container> {

	public void updatePackingStatus(long value, int value2) throws ServerArchipelException;

	public Container getContainerForPAL(String text) throws ServerArchipelException;

	public void updateContainerStay(Long value, int value2, Timestamp timestamp) throws ServerArchipelException;

	public void updateContainerstayAndBusinessUnit(long value, int value2, long value3) throws ServerArchipelException;

}
