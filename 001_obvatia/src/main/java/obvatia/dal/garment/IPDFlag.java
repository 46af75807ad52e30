package obvatia.dal.garment;

import obvatia.bl.garment.Flag;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Flag rows.
 */
public interface IPDFlag extends IPersistenceDelegate<Flag> {

}
