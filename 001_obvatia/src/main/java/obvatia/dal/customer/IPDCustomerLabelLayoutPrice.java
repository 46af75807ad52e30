package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer label layout price.
 */
public interface IPDCustomerLabelLayoutPrice extends IPersistenceDelegate<CustomerLabelLayoutPrice> {

	IPOPrice getActualPrice(long p0, Date p1, int p2) throws ServerArchipelException;

	double getActualPrice(long p0, Date p1, int p2, boolean p3) throws ServerArchipelException;

	void removeCustomerLabelLayoutPriceForFuture(long p0) throws ServerArchipelException;
}
