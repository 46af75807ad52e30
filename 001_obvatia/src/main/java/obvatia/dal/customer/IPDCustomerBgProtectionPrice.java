package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer bg protection price objects.
 */
public interface IPDCustomerBgProtectionPrice extends IPersistenceDelegate<CustomerBgProtectionPrice> {

	Object findCustomerBgProtectionPrice(long p0, long p1, long p2, Date startDate, boolean p4, boolean p5, int priceComponent) throws ServerArchipelException;
}
