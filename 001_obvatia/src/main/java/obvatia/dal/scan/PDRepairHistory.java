/*
 * Maps RepairHistory objects through MappedPD, which receives the class in the constructor; no
 * queries are added here.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RepairHistory;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Repairs done on items (REPAIRHISTORY).
 */
@Repository
public class PDRepairHistory extends MappedPD<RepairHistory> implements IPDRepairHistory {

	public PDRepairHistory() {
		super(RepairHistory.class);
	}
}
