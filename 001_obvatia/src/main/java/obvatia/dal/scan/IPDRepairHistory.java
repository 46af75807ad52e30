package obvatia.dal.scan;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.RepairHistory;

/**
 * IPDRepairHistory.
 */
public interface IPDRepairHistory extends IPersistenceDelegate<RepairHistory> {

}
