package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer reissue price.
 */
public interface IPDCustomerReissuePrice extends IPersistenceDelegate<CustomerReissuePrice> {

	CustomerReissuePrice getActualPrice(long p0, Date p1) throws ServerArchipelException;
}
