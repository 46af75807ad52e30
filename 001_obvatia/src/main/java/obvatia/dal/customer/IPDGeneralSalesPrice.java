package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the general sales price objects.
 */
public interface IPDGeneralSalesPrice extends IPersistenceDelegate<GeneralSalesPrice> {

	/**
	 * Takes the price object; the long return is the only result given back.
	 */
	long createInfo(GeneralSalesPrice po) throws ServerArchipelException;
}
