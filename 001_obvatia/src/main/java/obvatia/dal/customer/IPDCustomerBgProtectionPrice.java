package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer bg protection price.
 */
public interface IPDCustomerBgProtectionPrice extends IPersistenceDelegate<CustomerBgProtectionPrice> {

	Object findCustomerBgProtectionPrice(long p0, long p1, long p2, Date p3, boolean p4, boolean p5, int p6) throws ServerArchipelException;
}
