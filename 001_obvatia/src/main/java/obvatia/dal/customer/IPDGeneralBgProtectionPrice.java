package obvatia.dal.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general bg protection price objects.
 */
public interface IPDGeneralBgProtectionPrice extends IPersistenceDelegate<GeneralBgProtectionPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralBgProtectionPrice po) throws ServerArchipelException;
}
