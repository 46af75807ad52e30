/*
 * Declares a read, an overlap check over a date range, a removal and a batch update of the invoice
 * line types tied to one customer budget definition id.
 */
package obvatia.dal.customer;

import java.util.Date;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer budget def invoice line type objects.
 */
public interface IPDCustomerBudgetDefInvoiceLineType {

	List getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException;

	/**
	 * Answers with a boolean for the given start and end dates. Which end points count as
	 * overlapping is decided by the implementation.
	 */
	boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, Date startDate, Date endDate) throws ServerArchipelException;

	void remove(long customerBudgetDefID) throws ServerArchipelException;

	void updateInvoiceLineTypesForCustomerBudget(List customerBudgetLineTypes) throws ServerArchipelException;
}
