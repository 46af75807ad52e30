package obvatia.dal.customer;

import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general emblem price objects.
 */
public interface IPDGeneralEmblemPrice extends IPersistenceDelegate<GeneralEmblemPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralEmblemPrice po) throws ServerArchipelException;
}
