/*
 * Declares mat-carry-unit persistence on top of IPersistenceDelegate typed to MatCarryUnit. Every
 * method is keyed by a container id. Most take a boxed Long, while
 * getMatCarryUnitBasedOnContainerID takes a primitive long.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.MatCarryUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of mat carry unit.
 */
public interface IPDMatCarryUnit extends IPersistenceDelegate<MatCarryUnit> {

	/**
	 * The usage is an int code, and containerID is a boxed Long.
	 */
	public void changeMatCarryUnitUsage(Long containerID, int usage) throws ServerArchipelException;

	/**
	 * Sets the app code and the usage in one call, where the two methods around it set each one
	 * separately.
	 */
	public void changeMatCarryUnitUsedByAppAndUsage(Long containerID, int usedByApp, int usage) throws ServerArchipelException;

	/**
	 * Answers with a boolean instead of loading the unit.
	 */
	public boolean existsMatCarryUnitForContainerID(Long containerID) throws ServerArchipelException;

	/** The mat carry unit of the container. */
	public obvatia.bl.delivery.MatCarryUnit getMatCarryUnitBasedOnContainerID(long containerID) throws ServerArchipelException;

	public void removeMatCarryUnitForContainerID(Long containerID) throws ServerArchipelException;

	public void updateMatCarryUnitUsageByApp(Long containerID, int usedByApp) throws ServerArchipelException;

}
