package obvatia.dal.customer;

import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general replacement price.
 */
public interface IPDGeneralReplacementPrice extends IPersistenceDelegate<GeneralReplacementPrice> {

	long createInfo(GeneralReplacementPrice p0) throws ServerArchipelException;
}
