package obvatia.dal.delivery;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.ContainerType;

/**
 * IPDContainerType.
 */
public interface IPDContainerType extends IPersistenceDelegate<ContainerType> {

}
