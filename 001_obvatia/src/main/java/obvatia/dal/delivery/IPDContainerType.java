package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of container type.
 */
public interface IPDContainerType extends IPersistenceDelegate<ContainerType> {

}
