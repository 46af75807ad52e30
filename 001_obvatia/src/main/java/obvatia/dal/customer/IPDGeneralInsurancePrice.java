package obvatia.dal.customer;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general insurance price objects.
 */
public interface IPDGeneralInsurancePrice extends IPersistenceDelegate<GeneralInsurancePrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralInsurancePrice po) throws ServerArchipelException;
}
