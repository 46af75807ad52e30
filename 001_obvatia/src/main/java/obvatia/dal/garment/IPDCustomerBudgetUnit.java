/*
 * Extends the generic CustomerBudgetUnit delegate with storeAll, which takes a customer ID and a
 * list of budget units in one call.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for CustomerBudgetUnit rows.
 */
public interface IPDCustomerBudgetUnit extends IPersistenceDelegate<CustomerBudgetUnit> {

	void storeAll(long customerID, List<CustomerBudgetUnit> budgetUnits) throws ServerArchipelException;

}
