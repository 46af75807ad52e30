package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer cover page info.
 */
public interface IPDCustomerCoverPageInfo extends IPersistenceDelegate<CustomerCoverPageInfo> {

	boolean existsCustomerCoverPageInfo(long p0) throws ServerArchipelException;

	boolean existsInvoiceCoverPageInfo(long p0) throws ServerArchipelException;
}
