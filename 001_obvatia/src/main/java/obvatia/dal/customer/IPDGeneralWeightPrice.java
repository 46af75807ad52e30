package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general weight price objects.
 */
public interface IPDGeneralWeightPrice extends IPersistenceDelegate<GeneralWeightPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralWeightPrice po) throws ServerArchipelException;
}
