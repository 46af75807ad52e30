package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the cost center group objects.
 */
public interface IPDCostCenterGroup extends IPersistenceDelegate<CostCenterGroup> {

	/**
	 * Keyed by customer.
	 */
	ArrayList<CostCenterGroup> getInfoCollection(long customerID) throws ServerArchipelException;
}
