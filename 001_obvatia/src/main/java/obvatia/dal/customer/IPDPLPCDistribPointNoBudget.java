package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d p l p c distrib point no budget.
 */
public interface IPDPLPCDistribPointNoBudget extends IPersistenceDelegate<PLPCDistribPointNoBudget> {

	ArrayList getPLPCBudgetProducts(long p0, long p1, long p2, boolean p3) throws ServerArchipelException;

	void updatePLPCBudgetProducts(long p0, ArrayList<DTOBudgetProductsPerConsPoint> p1) throws ServerArchipelException;
}
