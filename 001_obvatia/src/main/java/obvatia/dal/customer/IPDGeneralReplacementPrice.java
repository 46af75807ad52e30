package obvatia.dal.customer;

import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general replacement price objects.
 */
public interface IPDGeneralReplacementPrice extends IPersistenceDelegate<GeneralReplacementPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralReplacementPrice po) throws ServerArchipelException;
}
