package obvatia.dal.garment;

import obvatia.bl.garment.WearerFunction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WearerFunction rows.
 */
public interface IPDWearerFunction extends IPersistenceDelegate<WearerFunction> {

}
