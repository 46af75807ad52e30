package obvatia.dal.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general bg protection price.
 */
public interface IPDGeneralBgProtectionPrice extends IPersistenceDelegate<GeneralBgProtectionPrice> {

	long createInfo(GeneralBgProtectionPrice p0) throws ServerArchipelException;
}
