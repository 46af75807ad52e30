package obvatia.dal.scan;

import obvatia.bl.scan.RepairHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of repair history.
 */
public interface IPDRepairHistory extends IPersistenceDelegate<RepairHistory> {

}
