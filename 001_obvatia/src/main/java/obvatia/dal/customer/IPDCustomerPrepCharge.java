package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer prep charge.
 */
public interface IPDCustomerPrepCharge extends IPersistenceDelegate<CustomerPrepCharge> {

	IPOPrice getActualPrice(long p0, Date p1, long p2) throws ServerArchipelException;

	void removeCustomerPrepChargeForFuture(long p0) throws ServerArchipelException;
}
