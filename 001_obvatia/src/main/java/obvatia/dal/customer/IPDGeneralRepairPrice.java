package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general repair price objects.
 */
public interface IPDGeneralRepairPrice extends IPersistenceDelegate<GeneralRepairPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralRepairPrice po) throws ServerArchipelException;
}
