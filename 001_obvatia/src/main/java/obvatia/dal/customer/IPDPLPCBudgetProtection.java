package obvatia.dal.customer;

import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the p l p c budget protection objects.
 */
public interface IPDPLPCBudgetProtection extends IPersistenceDelegate<PLPCBudgetProtection> {

	/**
	 * Returns a primitive double, so no null can signal a missing row.
	 */
	double getMBYOPercentage(long plpcID) throws ServerArchipelException;
}
