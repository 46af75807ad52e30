package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d customer invoice budget.
 */
public interface IPDCustomerInvoiceBudget {

	ArrayList<CustomerBudgetDefinition> loadAllCustomerInvoiceBudgets(SelectionCriteria p0) throws ServerArchipelException;

	void storeAll(long p0, ArrayList p1) throws ServerArchipelException;
}
