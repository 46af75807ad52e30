package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general rent price.
 */
public interface IPDGeneralRentPrice extends IPersistenceDelegate<GeneralRentPrice> {

	long createInfo(GeneralRentPrice p0) throws ServerArchipelException;
}
