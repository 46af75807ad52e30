package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.ContainerScan;

/**
 * IPDContainerScan.
 */
public interface IPDContainerScan extends IPersistenceDelegate<ContainerScan> {

	// generated-members
}
