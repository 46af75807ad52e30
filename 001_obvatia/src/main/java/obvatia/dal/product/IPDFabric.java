package obvatia.dal.product;

import obvatia.bl.product.Fabric;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence contract for Fabric.
 */
public interface IPDFabric extends IPersistenceDelegate<Fabric>
{
}
