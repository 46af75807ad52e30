package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of container scan.
 */
public interface IPDContainerScan extends IPersistenceDelegate<ContainerScan> {

}
