package obvatia.dal.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ModificationGroup.
 */
public interface IPDModificationGroup extends IPersistenceDelegate<ModificationGroup>
{
}
