/*
 * Adds one criteria-driven listing to the persistence delegate for NoBudgetDepartment.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.NoBudgetDepartment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the no budget department objects.
 */
public interface IPDNoBudgetDepartment extends IPersistenceDelegate<NoBudgetDepartment> {

	/**
	 * Returns typed NoBudgetDepartment objects selected by the given SelectionCriteria.
	 */
	ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException;
}
