package obvatia.dal.scan;

import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of emblem history.
 */
public interface IPDEmblemHistory extends IPersistenceDelegate<EmblemHistory> {

}
