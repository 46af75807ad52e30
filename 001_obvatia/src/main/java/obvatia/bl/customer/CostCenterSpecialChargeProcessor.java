/*
 * Makes the special charges linked to a cost center for one customer match a given list. Existing
 * links are compared with the list: the delegate removes links that are gone, direct SQL inserts
 * new ones, and the delegate reads the result back.
 */
package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Cost center special charge processor.
 */
@Service
public class CostCenterSpecialChargeProcessor {

	private IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;

	/**
	 * The customer's special charges charged on the cost center become those of the list (special
	 * charges by id); returns the charges the cost center then has.
	 */
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList dto) throws ServerArchipelException {
		// Holds the ids to keep; each id that matches an existing row is taken out, so only new
		// ids are left to insert.
		List<Long> keep = new ArrayList<>();
		if (dto != null) {
			// Each element must be a PersistentObject or the cast fails; a null list removes every
			// existing link.
			for (Object o : dto) {
				keep.add(((PersistentObject) o).getID());
			}
		}
		for (long charge : MappedPD.queryIDs("select SPECIALCHARGE_ID from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ? and CUSTOMER_ID = ?", costCenterID,
				customerID)) {
			// The long is boxed, so remove works by value, not by index; an id listed twice
			// matches one row and the extra copy is inserted.
			if (!keep.remove(charge)) {
				pdCostCenterSpecialCharge.removeCostCenterSpecialCharge(costCenterID, customerID, charge);
			}
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (long charge : keep) {
			// Each new row gets the current session user's id, or -1 when there is no session, and
			// one shared timestamp.
			MappedPD.execute("insert into COSTCENTERSPECIALCHARGE (COSTCENTER_ID, CUSTOMER_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
					costCenterID, customerID, charge, AppServer.getCurrentSession() == null ? -1 : AppServer.getCurrentSession().getSysUserProfile().getID(), now);
		}
		// Reads the cost center's charges back by cost center id alone, with no customer filter.
		return pdCostCenterSpecialCharge.getCostCenterSpecialCharges(costCenterID);
	}
}
