package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.MatCarryUnit;

/**
 * IPDMatCarryUnit.
 */
public interface IPDMatCarryUnit extends IPersistenceDelegate<MatCarryUnit> {

	// generated-members

	public void changeMatCarryUnitUsage(Long value, int value2) throws ServerArchipelException;

	public void changeMatCarryUnitUsedByAppAndUsage(Long value, int value2, int value3) throws ServerArchipelException;

	public boolean existsMatCarryUnitForContainerID(Long value) throws ServerArchipelException;

	public long getMatCarryUnitBasedOnContainerID(Long value) throws ServerArchipelException;

	public void removeMatCarryUnitForContainerID(Long value) throws ServerArchipelException;

	public void updateMatCarryUnitUsageByApp(Long value, int value2) throws ServerArchipelException;

}
