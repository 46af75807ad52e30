package obvatia.dal.customer;

import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general emblem price.
 */
public interface IPDGeneralEmblemPrice extends IPersistenceDelegate<GeneralEmblemPrice> {

	long createInfo(GeneralEmblemPrice p0) throws ServerArchipelException;
}
