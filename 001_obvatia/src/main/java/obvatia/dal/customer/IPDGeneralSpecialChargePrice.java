package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general special charge price objects.
 */
public interface IPDGeneralSpecialChargePrice extends IPersistenceDelegate<GeneralSpecialChargePrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralSpecialChargePrice po) throws ServerArchipelException;
}
