/*
 * Declares PLPCDistribPointNoBudget persistence beyond the generic delegate: a budget-product read
 * per distribution point, and a write-back of DTOBudgetProductsPerConsPoint rows.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the p l p c distrib point no budget objects.
 */
public interface IPDPLPCDistribPointNoBudget extends IPersistenceDelegate<PLPCDistribPointNoBudget> {

	/**
	 * The raw ArrayList result leaves the element type to the implementation.
	 */
	ArrayList getPLPCBudgetProducts(long customerId, long distributionPointID, long departmentID, boolean countOnly) throws ServerArchipelException;

	void updatePLPCBudgetProducts(long distributionPointID, ArrayList<DTOBudgetProductsPerConsPoint> dto) throws ServerArchipelException;
}
