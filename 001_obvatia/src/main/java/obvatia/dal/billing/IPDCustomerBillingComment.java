/*
 * Extends the generic CustomerBillingComment delegate with loadInvoiceComment, which returns one
 * CustomerBillingComment for a customer ID.
 */
package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.CustomerBillingComment;

/**
 * Persistence delegate for the CustomerBillingComment records.
 */
public interface IPDCustomerBillingComment extends IPersistenceDelegate<CustomerBillingComment> {

	public CustomerBillingComment loadInvoiceComment(long customerID) throws ServerArchipelException;
}
