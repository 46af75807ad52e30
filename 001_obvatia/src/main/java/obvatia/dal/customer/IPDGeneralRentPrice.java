package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general rent price objects.
 */
public interface IPDGeneralRentPrice extends IPersistenceDelegate<GeneralRentPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralRentPrice po) throws ServerArchipelException;
}
