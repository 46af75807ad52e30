package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer extra info.
 */
public interface IPDCustomerExtraInfo extends IPersistenceDelegate<CustomerExtraInfo> {

	boolean isCustomerUsingExchangeCharge(long p0) throws ServerArchipelException;

	boolean isCustomerUsingMerchandiseBuyoutCharge(long p0) throws ServerArchipelException;

	boolean existsCustomerInCustomerExtraInfo(long p0) throws ServerArchipelException;
}
