/*
 * Declares reads of a cost center's special charges (the available ones, the assigned ones, and a
 * loadAll whose first parameter is a plain Object), plus removal of one charge by cost center,
 * customer and charge id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the cost center special charge objects.
 */
public interface IPDCostCenterSpecialCharge {

	ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException;

	ArrayList getCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException;

	ArrayList loadAll(Object unused, long costCenterID) throws ServerArchipelException;

	void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialChargeID) throws ServerArchipelException;
}
