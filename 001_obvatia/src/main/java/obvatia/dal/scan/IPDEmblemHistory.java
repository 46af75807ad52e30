package obvatia.dal.scan;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.EmblemHistory;

/**
 * IPDEmblemHistory.
 */
public interface IPDEmblemHistory extends IPersistenceDelegate<EmblemHistory> {

}
