package obvatia.dal.customer;

import obvatia.bl.customer.ProductListPerCustomer;
import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the cost center objects.
 */
public interface IPDCostCenter extends IPersistenceDelegate<CostCenter> {

	ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long p0, long p1) throws ServerArchipelException;

	ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long p0, long p1) throws ServerArchipelException;

	ArrayList getCostCenterOverview(long p0, int p1) throws ServerArchipelException;

	obvatia.bl.customer.Address getDefaultAddressForCostCenter(long p0) throws ServerArchipelException;

	ArrayList getHistoryCostCenter(long p0, long p1) throws ServerArchipelException;

	ArrayList<CostCenter> getInfoCollection(long p0) throws ServerArchipelException;

	ArrayList<CostCenter> getInfoCollection(long p0, boolean p1, long p2) throws ServerArchipelException;

	void connectUnlinkedCostCentersToCostCenterGroup(long p0) throws ServerArchipelException;

	boolean customerHasCostCenterSpecificSpecialCharge(long p0) throws ServerArchipelException;

	boolean existsCostCenterOverview(long p0, int p1) throws ServerArchipelException;

	boolean existsCostCenterWithAddress(long p0) throws ServerArchipelException;

	CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;
}
