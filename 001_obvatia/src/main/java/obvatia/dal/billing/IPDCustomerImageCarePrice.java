/*
 * Adds createInfo to the generic CustomerImageCarePrice delegate; it takes the price object and
 * returns a long.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the CustomerImageCarePrice records.
 */
public interface IPDCustomerImageCarePrice extends IPersistenceDelegate<CustomerImageCarePrice> {

	public long createInfo(CustomerImageCarePrice customerImageCarePrice) throws ServerArchipelException;
}
