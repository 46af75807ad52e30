package obvatia.dal.delivery;

import obvatia.bl.delivery.MatCarryUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of mat carry unit.
 */
public interface IPDMatCarryUnit extends IPersistenceDelegate<MatCarryUnit> {

	public void changeMatCarryUnitUsage(Long value, int value2) throws ServerArchipelException;

	public void changeMatCarryUnitUsedByAppAndUsage(Long value, int value2, int value3) throws ServerArchipelException;

	public boolean existsMatCarryUnitForContainerID(Long value) throws ServerArchipelException;

	/** The mat carry unit of the container. */
	public obvatia.bl.delivery.MatCarryUnit getMatCarryUnitBasedOnContainerID(long containerID) throws ServerArchipelException;

	public void removeMatCarryUnitForContainerID(Long value) throws ServerArchipelException;

	public void updateMatCarryUnitUsageByApp(Long value, int value2) throws ServerArchipelException;

}
