package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer label layout price objects.
 */
public interface IPDCustomerLabelLayoutPrice extends IPersistenceDelegate<CustomerLabelLayoutPrice> {

	IPOPrice getActualPrice(long p0, Date p1, int p2) throws ServerArchipelException;

	IPOPrice getActualPrice(long p0, Date endDate, int customerLabelLayoutPriceType, boolean p3) throws ServerArchipelException;

	void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException;
}
