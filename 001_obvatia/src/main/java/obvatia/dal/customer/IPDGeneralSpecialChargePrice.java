package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general special charge price.
 */
public interface IPDGeneralSpecialChargePrice extends IPersistenceDelegate<GeneralSpecialChargePrice> {

	long createInfo(GeneralSpecialChargePrice p0) throws ServerArchipelException;
}
