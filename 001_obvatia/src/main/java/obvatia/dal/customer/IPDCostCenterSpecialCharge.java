package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d cost center special charge.
 */
public interface IPDCostCenterSpecialCharge {

	ArrayList getAllAvailableCostCenterSpecialCharges(long p0) throws ServerArchipelException;

	ArrayList getCostCenterSpecialCharges(long p0) throws ServerArchipelException;

	ArrayList loadAll(Object p0, long p1) throws ServerArchipelException;

	void removeCostCenterSpecialCharge(long p0, long p1, long p2) throws ServerArchipelException;
}
