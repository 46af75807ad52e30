package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general repair price.
 */
public interface IPDGeneralRepairPrice extends IPersistenceDelegate<GeneralRepairPrice> {

	long createInfo(GeneralRepairPrice p0) throws ServerArchipelException;
}
