/*
 * Adds one date-based price lookup to the persistence delegate typed to CustomerReissuePrice.
 */
package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer reissue price objects.
 */
public interface IPDCustomerReissuePrice extends IPersistenceDelegate<CustomerReissuePrice> {

	/**
	 * The lookup is keyed by a product list per customer ID rather than a customer ID, and is
	 * evaluated at the given date.
	 */
	CustomerReissuePrice getActualPrice(long productListPerCustomerID, Date currentDate) throws ServerArchipelException;
}
