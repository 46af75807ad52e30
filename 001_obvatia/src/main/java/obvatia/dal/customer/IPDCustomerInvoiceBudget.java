/*
 * Declares a criteria-driven load of customer budget definitions, and a store of a raw list of
 * invoice budgets under one budget definition id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the customer invoice budget objects.
 */
public interface IPDCustomerInvoiceBudget {

	ArrayList<CustomerBudgetDefinition> loadAllCustomerInvoiceBudgets(SelectionCriteria sc) throws ServerArchipelException;

	void storeAll(long customerBudgetDefinitionID, ArrayList allCustomerInvoiceBudgets) throws ServerArchipelException;
}
