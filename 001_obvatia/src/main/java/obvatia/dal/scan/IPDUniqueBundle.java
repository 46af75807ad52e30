package obvatia.dal.scan;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.UniqueBundle;

/**
 * IPDUniqueBundle.
 */
public interface IPDUniqueBundle extends IPersistenceDelegate<UniqueBundle> {

}
