/*
 * Extends the customer cover page info persistence delegate with two boolean existence checks, one
 * keyed by a customer id and one keyed by an invoice id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer cover page info objects.
 */
public interface IPDCustomerCoverPageInfo extends IPersistenceDelegate<CustomerCoverPageInfo> {

	boolean existsCustomerCoverPageInfo(long customerID) throws ServerArchipelException;

	boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException;
}
