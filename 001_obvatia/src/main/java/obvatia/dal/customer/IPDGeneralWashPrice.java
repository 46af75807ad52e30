package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general wash price objects.
 */
public interface IPDGeneralWashPrice extends IPersistenceDelegate<GeneralWashPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralWashPrice po) throws ServerArchipelException;
}
