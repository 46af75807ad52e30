package obvatia.dal.customer;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general insurance price.
 */
public interface IPDGeneralInsurancePrice extends IPersistenceDelegate<GeneralInsurancePrice> {

	long createInfo(GeneralInsurancePrice p0) throws ServerArchipelException;
}
