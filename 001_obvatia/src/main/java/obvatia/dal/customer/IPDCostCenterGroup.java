package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d cost center group.
 */
public interface IPDCostCenterGroup extends IPersistenceDelegate<CostCenterGroup> {

	ArrayList<CostCenterGroup> getInfoCollection(long p0) throws ServerArchipelException;
}
