package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of unique bundle.
 */
public interface IPDUniqueBundle extends IPersistenceDelegate<UniqueBundle> {

}
