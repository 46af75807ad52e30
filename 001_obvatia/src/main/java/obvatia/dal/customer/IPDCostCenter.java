/*
 * Extends the cost center persistence delegate with several kinds of operation. Reads per
 * customer: for a web user, by cost center group, and with or without address. Also overview and
 * history lookups, boolean existence checks, the default address, linking of ungrouped cost
 * centers to a group, and the first cost center of a product list entry.
 */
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

	ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID) throws ServerArchipelException;

	ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException;

	ArrayList getCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException;

	/**
	 * Returns the customer Address type by its fully qualified name, because that class is not
	 * imported here.
	 */
	obvatia.bl.customer.Address getDefaultAddressForCostCenter(long customerID) throws ServerArchipelException;

	ArrayList getHistoryCostCenter(long distributionPointLinkID, long customerLinkID) throws ServerArchipelException;

	/**
	 * There are two overloads. The one-argument form takes only the customer, while the
	 * three-argument form adds an address flag and a cost center group id.
	 */
	ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException;

	ArrayList<CostCenter> getInfoCollection(long customerID, boolean withAddress, long costCenterGroupID) throws ServerArchipelException;

	/**
	 * This is the only method in this interface that returns nothing, so it is the one declared
	 * here purely for writing.
	 */
	void connectUnlinkedCostCentersToCostCenterGroup(long customerID) throws ServerArchipelException;

	boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException;

	boolean existsCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException;

	boolean existsCostCenterWithAddress(long addressID) throws ServerArchipelException;

	/**
	 * Takes the whole ProductListPerCustomer object rather than its id, so the caller must already
	 * hold that entry.
	 */
	CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;
}
