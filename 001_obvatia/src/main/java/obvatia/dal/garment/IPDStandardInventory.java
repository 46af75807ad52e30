package obvatia.dal.garment;

import obvatia.bl.garment.StandardInventory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StandardInventory rows.
 */
public interface IPDStandardInventory extends IPersistenceDelegate<StandardInventory> {

}
