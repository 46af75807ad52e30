package obvatia.dal.scan;

import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of automatic flag.
 */
public interface IPDAutomaticFlag extends IPersistenceDelegate<AutomaticFlag> {

}
