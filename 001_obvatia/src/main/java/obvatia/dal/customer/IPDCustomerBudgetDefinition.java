/*
 * Extends the customer budget definition persistence delegate with three boolean existence checks:
 * by selection criteria, by customer over a date range, and by customer and budget unit on one
 * date.
 */
package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the customer budget definition objects.
 */
public interface IPDCustomerBudgetDefinition extends IPersistenceDelegate<CustomerBudgetDefinition> {

	/**
	 * The only check here driven by SelectionCriteria instead of explicit ids.
	 */
	boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException;

	boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException;

	boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, Date date) throws ServerArchipelException;
}
