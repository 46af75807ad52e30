package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general weight price.
 */
public interface IPDGeneralWeightPrice extends IPersistenceDelegate<GeneralWeightPrice> {

	long createInfo(GeneralWeightPrice p0) throws ServerArchipelException;
}
