package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerExchangeCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer exchange charge.
 */
public interface IPDCustomerExchangeCharge extends IPersistenceDelegate<CustomerExchangeCharge> {

	IPOPrice getActualPrice(long p0, Date p1) throws ServerArchipelException;

	void removeCustomerExchangeChargeForFuture(long p0) throws ServerArchipelException;
}
